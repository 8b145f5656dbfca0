// Stands in for androidx.activity.result: ActivityResult, ActivityResultCallback, ActivityResultLauncher.
package androidx.activity.result

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ActivityResult(val resultCode: Int, val data: Intent?) {
    /**
     * Prints the bare result code number, where androidx writes RESULT_OK or RESULT_CANCELED by
     * name.
     */
    override fun toString(): String = "ActivityResult{resultCode=$resultCode, data=$data}"
}

fun interface ActivityResultCallback<in O> {
    fun onActivityResult(result: O)
}

abstract class ActivityResultLauncher<I> {
    abstract val contract: ActivityResultContract<I, *>
    abstract fun launch(input: I)
    abstract fun unregister()
}
