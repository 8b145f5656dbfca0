// Stands in for the log transport's SynchronizationGuard.CriticalSection: work run under the store's guard.
package sync

fun interface GuardedWork { fun execute(): Any? }
