// Stands in for Firebase's Provider.
package k4

fun interface b_2 { fun get(): Any? }
