/*
 * Runs one of two unrelated actions on the same four untyped constructor values, casting them to
 * the types each action needs. b() treats them as a View, a U_2, a d_2 and a P_2: it clears the
 * view's animation, passes the view to endViewTransition, calls d() and may log the cancel. k()
 * treats them as an AdConsentManager, an Activity, a T_2 and an ActionListener and hands them to
 * AdConsentManager.requestConsent. Because the casts happen only when a method runs, values of the
 * wrong types fail with ClassCastException at that point.
 */
package com.obtetec.recognizer.Helpers.ADS

import callbacks.ActionListener
import J2.T_2
import android.app.Activity
import android.util.Log
import android.view.View
import g0.P_2
import g0.U_2
import g0.d_2
import v3.c_2

class FragmentAnimationCanceler(
    val view: Any,
    val manager: Any,
    val animationInfo: Any,
    val operation: Any
) : c_2, P.b_2 {

    override fun b() {
        val fragmentManager = manager as U_2
        val animation = animationInfo as d_2
        val currentOperation = operation as P_2
        val animatedView = view as View

        animatedView.clearAnimation()
        fragmentManager.a.endViewTransition(animatedView)
        animation.d()

        // The message is built and logged only when verbose logging is enabled for the
        // FragmentManager tag.
        if (Log.isLoggable("FragmentManager", Log.VERBOSE))
            Log.v("FragmentManager", "Animation from operation $currentOperation has been cancelled.")

    }
    override fun k() {
        AdConsentManager.requestConsent(view as AdConsentManager, manager  as Activity, animationInfo as T_2,
                operation as ActionListener)    }

}
