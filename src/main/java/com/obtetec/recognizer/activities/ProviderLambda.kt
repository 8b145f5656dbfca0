package com.obtetec.recognizer.activities

import com.obtetec.recognizer.Helpers.koin.AppKoinComponent

// Mode 0 opens the profile screen; any other mode resolves AppKoinComponent through Koin.
class ProviderLambda(private val activity: Finded, private val mode: Int) : () -> Any? {

    override fun invoke(): Any? = when (mode) {
        0 -> { activity.startActivity(activity.profileIntent) }
        else -> {
            a5.l.i(activity).a(
                null,
                AppKoinComponent::class,
                null
            )
        }
    }
}
