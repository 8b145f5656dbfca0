// Stands in for koin-android's org.koin.android.ext.android: get / inject / getKoin / getKoinScope on Android
// components (anything that is a ComponentCallbacks: Application, Activity, Fragment), over koin-core.
@file:OptIn(KoinInternalApi::class)

package org.koin.android.ext.android

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

fun ComponentCallbacks.getKoin(): Koin = when (this) {
    is KoinComponent -> getKoin()
    else -> GlobalContext.get()
}

/**
 * Only a KoinScopeComponent gets its own scope here; koin-android also uses the scope of an
 * AndroidScopeComponent.
 */
fun ComponentCallbacks.getKoinScope(): Scope = when (this) {
    is KoinScopeComponent -> scope
    else -> getKoin().scopeRegistry.rootScope
}

inline fun <reified T : Any> ComponentCallbacks.get(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): T = getKoinScope().get(qualifier, parameters)

inline fun <reified T : Any> ComponentCallbacks.inject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(mode) { get<T>(qualifier, parameters) }
