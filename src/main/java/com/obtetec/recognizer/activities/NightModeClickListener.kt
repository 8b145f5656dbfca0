package com.obtetec.recognizer.activities

import android.view.View
import androidx.appcompat.widget.SwitchCompat

/**
 * nightMode is the state before the click. The listener flips the switch, applies the opposite
 * mode through j.n_2.k, and stores the new value under "isNightModeEnabled".
 */
class NightModeClickListener(private val nightMode : Boolean,private val activity: Settings) : View.OnClickListener {

    override fun onClick(view: View?) {

        try {
            if (nightMode) {
                (activity.binding.n as SwitchCompat).isChecked= false
                // switch to light mode
                j.n_2.k(1)
                activity.koinDependencies.value.sharedPreferenceUtils.setBoolean("isNightModeEnabled",false)
            } else {
                (activity.binding.n as SwitchCompat).isChecked= true
                // switch to dark mode
                j.n_2.k(2)
                activity.koinDependencies.value.sharedPreferenceUtils.setBoolean("isNightModeEnabled",true)
            }
        } catch (e: Exception) {
            // Any failure here is only printed, and the click has no other effect.
            println("exception $e")
        }
    }
}
