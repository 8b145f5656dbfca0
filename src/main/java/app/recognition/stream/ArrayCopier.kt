/*
 * Copies byte ranges between arrays with System.arraycopy, which throws on out-of-bounds positions
 * or lengths.
 */
package app.recognition.stream

object ArrayCopier : ArrayCopyOperation {
    override fun copyBytes(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
        System.arraycopy(src, srcPos, dest, destPos, length)
    }
}
