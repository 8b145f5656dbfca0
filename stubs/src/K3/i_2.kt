// Stands in for the realtime database's shrunk task that serves a recorded one-shot value
// registration: it reads the query's path from the store, drops the registration and tells its listener.
package K3

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class i_2(private val query: DatabaseReference, private val registration: P3.w_2, val kind: Int) : Runnable {
    override fun run() {
        if (registration.a.getAndSet(true)) return
        val manager = P3.A_2.b
        synchronized(manager.a) {
            manager.a.values.forEach { (it as MutableList<*>).remove(registration) }
        }
        val listener = registration.e as ValueEventListener
        val value = try {
            query.a_4.read(query.b)
        } catch (e: Exception) {
            return listener.onCancelled(DatabaseError(-999, e.toString()))
        }
        listener.onDataChange(DataSnapshot(value))
    }
}
