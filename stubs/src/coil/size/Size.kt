// Stands in for Coil's Size: the size an image is wanted at (ORIGINAL: as decoded).
package coil.size

class Size(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val ORIGINAL = Size(-1, -1)
    }
}
