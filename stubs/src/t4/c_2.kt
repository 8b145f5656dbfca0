// Stands in for Firebase concurrent's completer, holding the future (b) to complete.
package t4

class c_2(@JvmField val b: Any?)
