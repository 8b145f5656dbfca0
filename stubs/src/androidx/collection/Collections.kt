// Stands in for androidx.collection's LongSparseArray and ArraySet: the framework's android.util classes of the
// same names and members.
package androidx.collection

typealias LongSparseArray<E> = android.util.LongSparseArray<E>

typealias ArraySet<E> = android.util.ArraySet<E>
