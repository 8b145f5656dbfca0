package com.obtetec.recognizer.activities

import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import org.koin.android.ext.android.get

// Mode 0 opens the profile screen; any other mode resolves AppKoinComponent through Koin.
class ProviderLambda(private val activity: Finded, private val mode: Int) : () -> Any? {

    override fun invoke(): Any? = when (mode) {
        0 -> { activity.startActivity(activity.profileIntent) }
        else -> {
            activity.get<AppKoinComponent>()
        }
    }
}
