// Stands in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity that opens in the night mode set by
// AppCompatDelegate.setDefaultNightMode and is recreated when that mode changes.
package androidx.appcompat.app

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        AppCompatDelegate.nightBits()?.let { night ->
            if (newBase.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != night) {
                applyOverrideConfiguration(Configuration().apply { uiMode = night })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.active.add(this)
    }

    override fun onDestroy() {
        AppCompatDelegate.active.remove(this)
        super.onDestroy()
    }
}
