// Stands in for the ads SDK's start-up listener and status (com.google.android.gms.ads.initialization).
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class InitializationStatus
