/*
 * Fetches and activates Firebase Remote Config, then copies three values into the shared
 * preferences held by the Koin-resolved AppKoinComponent. checkRemoteConfigAsync wraps the
 * callback-based Firebase task in a suspend call. It returns true only when the fetch succeeded
 * and every value was parsed and stored. It returns false when offline, when the fetch fails, or
 * on any parse error.
 */
package com.obtetec.recognizer.Helpers

import android.util.Log
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import network.InternetManager
import org.koin.core.component.KoinComponent
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class RemoteConfigManager(
    private val internetManager: InternetManager

) : KoinComponent {

    /**
     * Resolved on first access, which is inside the success listener, so Koin must be started by
     * then rather than when this object is built.
     */
    private val mainDic by lazy { getKoin().get<AppKoinComponent>() }

    private val remoteConfig: FirebaseRemoteConfig =
        FirebaseRemoteConfig.getInstance()
    private val configTag = "REMOTE_CONFIG"

    suspend fun checkRemoteConfigAsync(): Boolean {
        // Early return if no internet
        if (!internetManager.isInternetConnected()) {
            return false
        }

        return try {
            // Only one of the two listeners fires, and each path resumes once; the outer catch
            // sees only exceptions thrown while setting up the task.
            suspendCoroutine { continuation ->
                val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(
                        TimeUnit.DAYS.toSeconds(1)
                    )
                    .build()

                // Not awaited, so the fetch below may start before the one-day minimum interval
                // (86400 seconds) takes effect.
                remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

                remoteConfig.fetchAndActivate()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD) { _ ->
                        try {
                            // A non-numeric vCode makes toInt throw before anything is stored, and
                            // the catch below turns that into false.
                            val vCode = remoteConfig.getString("vCode").toInt()
                            // The same shazTok key is read twice, once as a boolean flag and once
                            // as its raw string.
                            val isshowtokenfromfb = remoteConfig.getBoolean("shazTok")
                            val shaztokenfromfb = remoteConfig.getString("shazTok")

                            mainDic.sharedPreferenceUtils.apply {
                                setInt("fbversioncode",vCode)
                                setBoolean("isshowtokenfromfb", isshowtokenfromfb)
                                setString("shaztokenfromfb", shaztokenfromfb)
                            }

                            Log.d(configTag, "checkRemoteConfig: Fetched Successfully")
                            continuation.resume(true)
                        } catch (e: Exception) {
                            Log.e(configTag, "Error updating remote values", e)
                            continuation.resume(false)
                        }
                    }
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD) { exception ->
                        Log.e(configTag, "Failed to fetch remote config", exception)
                        continuation.resume(false)
                    }
            }
        } catch (e: Exception) {
            Log.e(configTag, "Error in checkRemoteConfigAsync", e)
            false
        }
    }

}
