// Stands in for koin-android's org.koin.android.ext.koin: KoinApplication.androidContext(context) declares the
// Android Context (and Application) in Koin; Scope.androidContext() reads it back.
@file:OptIn(KoinInternalApi::class)

package org.koin.android.ext.koin

import org.koin.core.annotation.KoinInternalApi
import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

fun KoinApplication.androidContext(androidContext: Context): KoinApplication {
    if (koin.logger.isAt(Level.INFO)) koin.logger.info("[init] declare Android Context")
    val definitions = if (androidContext is Application) {
        module { single<Application> { androidContext } bind Context::class }
    } else {
        module { single<Context> { androidContext } }
    }
    koin.loadModules(listOf(definitions))
    return this
}

/**
 * A missing Context surfaces as Koin's own failure from get, whereas koin-android throws
 * MissingAndroidContextException.
 */
fun Scope.androidContext(): Context = get()
