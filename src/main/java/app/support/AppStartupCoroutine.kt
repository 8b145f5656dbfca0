/*
 * Runs as a suspend function at app startup: when the internet manager reports a connection, it
 * builds a billing client, stores it on the application's billingClient and starts its connection;
 * then, on Android O and later, it creates the default notification channel. Without a connection,
 * billing setup is skipped and billingClient is not assigned here. Any exception during channel
 * setup is logged and not rethrown, so the coroutine still finishes normally.
 */
package app.support

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import billing.ClientBuilder
import billingsetup.IndexedParams
import com.google.android.gms.internal.measurement.J1_2
import com.obtetec.recognizer.MainApplication
import compat.ApiCompat
import functions.IndexedFunction
import kotlinx.coroutines.CoroutineScope
import notifications.NotificationChannels

class AppStartupCoroutine(val application: MainApplication) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (application.services.internetManager.isInternetConnected()) {
            application.apply {
                val builder = ClientBuilder(application)
                builder.params = IndexedParams(26)
                builder.listener = IndexedFunction(1)
                val client = builder.build()
                billingClient = client
                billingClient!!.startConnection(J1_2(5, client!!, application))
            }
        }
        // Notification channels only exist from API 26, so on older devices this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ApiCompat.ensureLoaded()
                val channel = NotificationChannels.createDefault()
                (application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(channel)
            } catch (e: Exception) {
                Log.e("Notification", "Error creating notification channel", e)
            }
        }
    }

}
