/*
 * Binds one DependencyContainer as the AppKoinComponent implementation.
 */
package com.obtetec.recognizer.Helpers.koin

import org.koin.dsl.module

val DependencyContainerModule = module{
    single<AppKoinComponent> { DependencyContainer() }
}
