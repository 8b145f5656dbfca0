// Stands in for androidx.fragment.app.FragmentActivity: a ComponentActivity with a supportFragmentManager whose
// fragments follow the activity's lifecycle.
package androidx.fragment.app

import android.os.Bundle

open class FragmentActivity : androidx.activity.ComponentActivity() {
    val supportFragmentManager = FragmentManager(this)

    override fun onSaveInstanceState(outState: Bundle) {
        supportFragmentManager.stateSaved = true
        super.onSaveInstanceState(outState)
    }
}
