package com.obtetec.recognizer.activities

import android.view.View
import androidx.appcompat.app.AppCompatDelegate

/**
 * nightMode is the state before the click. The listener flips the switch, applies the opposite
 * mode through AppCompatDelegate, and stores the new value under "isNightModeEnabled".
 */
class NightModeClickListener(private val nightMode : Boolean,private val activity: Settings) : View.OnClickListener {

    override fun onClick(view: View?) {

        try {
            if (nightMode) {
                activity.binding.nightModeSwitch.isChecked= false
                // switch to light mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                activity.koinDependencies.value.sharedPreferenceUtils.setBoolean("isNightModeEnabled",false)
            } else {
                activity.binding.nightModeSwitch.isChecked= true
                // switch to dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                activity.koinDependencies.value.sharedPreferenceUtils.setBoolean("isNightModeEnabled",true)
            }
        } catch (e: Exception) {
            // Any failure here is only printed, and the click has no other effect.
            println("exception $e")
        }
    }
}
