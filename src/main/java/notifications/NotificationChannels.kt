/*
 * Builds, without registering it, a default-importance notification channel whose id is default.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationManager

object NotificationChannels {
    fun createDefault(): NotificationChannel =
        NotificationChannel("default", "Song Finder", NotificationManager.IMPORTANCE_DEFAULT)
}
