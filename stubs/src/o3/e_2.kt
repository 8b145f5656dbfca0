// Stands in for the ads SDK's shrunk show-complete listener (only made, never called).
package o3

class e_2(val kind: Int)
