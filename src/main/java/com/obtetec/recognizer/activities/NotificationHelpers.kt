/*
 * Helpers for the ongoing recognition notification: a permission check, creating and deleting its
 * channel, asking for the permission and opening the app's notification settings. The channel id
 * is kept in one object, so creating and deleting address the same channel. The permission request
 * goes through a launcher the caller has registered, and the grant reaches that launcher's
 * callback.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher

/** The notification channel of the ongoing (background recognition) notification. */
object Notification {
    const val ongoingNotificationChannelId = "ongoing_recognition"
}

/**
 * True only when POST_NOTIFICATIONS is granted to this app.
 */
fun notificationPermissionGranted(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

/** Creates the ongoing notification's channel: low importance, without sound or vibration. */
fun createSilentNotificationChannel(context: Context) {
    val channel = NotificationChannel(
        Notification.ongoingNotificationChannelId,
        "Background recognition",
        NotificationManager.IMPORTANCE_LOW
    )
    // A null sound and no vibration keep every notification on this channel silent.
    channel.setSound(null, null)
    channel.enableVibration(false)
    context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
}

fun deleteNotificationChannelById(context: Context, channelId: String) {
    context.getSystemService(NotificationManager::class.java).deleteNotificationChannel(channelId)
}

fun launchNotificationPermission(context: Context, launcher: ActivityResultLauncher<String>) {
    // The context is not used; the launcher's registered callback receives the grant.
    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
}

fun openAppNotificationSettings(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the settings screen.
    val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
