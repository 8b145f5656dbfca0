// Stands in for Firebase's ExecutorsRegistrar: its background (a), blocking (b) and lite (c) executors, each
// made once on first use.
package com.google.firebase.concurrent

import com.google.common.base.Supplier
import com.google.common.base.Suppliers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorsRegistrar {
    @JvmField val a: Supplier<ExecutorService> = Suppliers.memoize { Executors.newFixedThreadPool(4) }
    @JvmField val b: Supplier<ExecutorService> = Suppliers.memoize { Executors.newCachedThreadPool() }
    @JvmField val c: Supplier<ExecutorService> = Suppliers.memoize { Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()) }
}
