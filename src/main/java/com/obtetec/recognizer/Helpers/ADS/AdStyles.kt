package com.obtetec.recognizer.Helpers.ADS

/** The look of a native ad template; the default builder keeps the template's own look. */
class AdStyles {
    class AdStylesBuilder {
        fun build() = AdStyles()
    }
}
