// Stands in for androidx.appcompat.app.AppCompatDelegate's night mode: setDefaultNightMode writes the night bits
// of uiMode into the application's configuration and recreates the open AppCompatActivity screens that differ.
package androidx.appcompat.app

import android.app.ActivityThread
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Collections
import java.util.WeakHashMap

abstract class AppCompatDelegate private constructor() {
    companion object {
        const val MODE_NIGHT_FOLLOW_SYSTEM = -1
        const val MODE_NIGHT_NO = 1
        const val MODE_NIGHT_YES = 2

        internal val active: MutableSet<AppCompatActivity> = Collections.newSetFromMap(WeakHashMap())

        private var mode = -100

        @JvmStatic
        fun getDefaultNightMode(): Int = mode

        @JvmStatic
        fun setDefaultNightMode(mode: Int) {
            this.mode = mode
            val night = nightBits() ?: return
            val app = ActivityThread.currentApplication()
            val stale = active.filter {
                it.application === app && it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != night
            }
            app?.resources?.let { res ->
                val config = Configuration(res.configuration)
                config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or night
                @Suppress("DEPRECATION")
                res.updateConfiguration(config, res.displayMetrics)
            }
            for (activity in stale) activity.recreate()
        }

        /** the uiMode night bits the current mode asks for, or null when no mode is set */
        internal fun nightBits(): Int? = when (mode) {
            MODE_NIGHT_YES -> Configuration.UI_MODE_NIGHT_YES
            MODE_NIGHT_NO -> Configuration.UI_MODE_NIGHT_NO
            MODE_NIGHT_FOLLOW_SYSTEM ->
                Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            else -> null
        }
    }
}
