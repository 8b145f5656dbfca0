package com.obtetec.recognizer.Helpers.koin

import network.InternetManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/** The services under their second name: resolving it gives the AppKoinComponent. */
typealias KoinDependencies = AppKoinComponent

val InternetManagerModule = module {
    single<InternetManager> { InternetManager(androidContext()) }
}

object KoinModules {
    fun getModulesList(): List<Module> = listOf(
        SharedPreferenceUtilsModule,
        InternetManagerModule,
        AdsModule,
        RemoteConfigurationModule,
        DependencyContainerModule
    )
}
