/*
 * Registers one RemoteConfigManager built from the InternetManager resolved from Koin, so a module
 * providing InternetManager must also be loaded.
 */
package com.obtetec.recognizer.Helpers.koin

import com.obtetec.recognizer.Helpers.RemoteConfigManager
import network.InternetManager
import org.koin.dsl.module

val RemoteConfigurationModule = module{
    single<RemoteConfigManager> { RemoteConfigManager(get<InternetManager>()) }
}
