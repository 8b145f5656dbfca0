// Stands in for AndroidX core's CancellationSignal.OnCancelListener.
package P

fun interface b_2 { fun b() }
