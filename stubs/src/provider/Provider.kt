// Stands in for Firebase's Provider and Deferred.DeferredHandler: a handler told when a provider is available.
package provider

fun interface DeferredProvider { fun get(): Any? }

fun interface DeferredHandler { fun handle(provider: DeferredProvider) }
