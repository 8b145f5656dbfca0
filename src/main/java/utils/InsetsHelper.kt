package utils

/** InsetsHelper under its second name. */
typealias InsetsHelper = insets.InsetsHelper
