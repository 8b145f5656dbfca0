/*
 * Supplies one of two objects, chosen by the actionType fixed at construction. For 0 it builds a
 * RecognizerConfig with the Main activity as both context and listener. For any other value it
 * returns the AppKoinComponent from the activity's Koin scope. The return type is Any, so callers
 * must cast the result themselves.
 */
package com.obtetec.recognizer.activities

import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import org.koin.android.ext.android.getKoinScope
import recognition.RecognizerConfig
import utils.InsetsHelper

class RecognizerConfigLambda(private val activity: Main, private val actionType: Int) : () -> Any {
    override fun invoke(): Any {
        return when (actionType) {
            0 -> {
                val config = RecognizerConfig()

                config.context = activity
                config.listener = activity
                config.host = "identify-eu-west-1.acrcloud.com"
                config.accessKey = InsetsHelper.recognizerAccessKey
                config.accessSecret = InsetsHelper.recognizerAccessSecret
                // The backup host and credentials repeat the primary ones, so falling back reaches
                // the same endpoint with the same key pair.
                config.backupHost = "identify-eu-west-1.acrcloud.com"
                config.backupAccessKey = InsetsHelper.recognizerAccessKey
                config.backupAccessSecret = InsetsHelper.recognizerAccessSecret

                val audioConfig = config.recorderConfig
                audioConfig.a = false
                audioConfig.b = 0

                config.errorLogger = ErrorLogger(2)

                config
            }
            else -> {
                val scope = activity.getKoinScope()
                scope.get<AppKoinComponent>()
            }
        }
    }
}
