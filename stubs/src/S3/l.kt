// Stands in for the realtime database's shrunk assertion helper.
package S3

object l {
    @JvmStatic
    fun c(condition: Boolean) {
        if (!condition) throw AssertionError("hardAssert failed")
    }
}
