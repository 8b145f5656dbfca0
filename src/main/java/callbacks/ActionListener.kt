package callbacks

/** The consent flow's listener under its second name. */
typealias ActionListener = listeners.ActionListener
