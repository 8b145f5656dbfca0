package callbacks

/** Runs what comes after an ad: after the launch ad or an interstitial, shown or not. */
fun interface ActionCallback {
    fun onAction()
}
