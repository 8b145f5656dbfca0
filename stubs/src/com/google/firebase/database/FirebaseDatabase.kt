// Stands in for the Firebase Realtime Database: references into a local JSON store file (System
// property stubs.database, else <java.io.tmpdir>/stubs-database.json), snapshots, value listeners.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FirebaseDatabase private constructor() {
    private val repo = Repo()

    fun getReference(path: String) = DatabaseReference(repo, path.trim('/'))

    companion object {
        private val one by lazy { FirebaseDatabase() }

        // Needs no FirebaseApp, whereas Firebase's getInstance throws IllegalStateException when
        // the default app is not initialized.
        @JvmStatic
        fun getInstance() = one
    }
}

/** A place in the store: a_4 its store, b its path, c its query parameters (none). */
class DatabaseReference(@JvmField val a_4: Repo, @JvmField val b: String) {
    @JvmField val c: Any? = null

    /**
     * Writes the file on the calling thread and returns an already finished task, whereas in
     * Firebase the task finishes only once the server has the write.
     */
    fun setValue(value: Any?): Task<Void?> = try {
        a_4.write(b, Repo.plain(value))
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val code: Int, val message: String)

class DataSnapshot(val value: Any?) {
    /** The value as [type]: numbers, strings, or an object whose setters take the map's entries. */
    fun <T : Any> getValue(type: Class<T>): T? = type.kotlin.javaObjectType.cast(Repo.typed(value, type.kotlin.javaObjectType))
}

/** The store: reads and writes the JSON file; i(work) runs work on the main thread. */
class Repo {
    private val main = Handler(Looper.getMainLooper())
    private val file: File
        get() = File(System.getProperty("stubs.database") ?: File(System.getProperty("java.io.tmpdir"), "stubs-database.json").path)

    fun i(work: Runnable) = main.post(work)

    @Synchronized
    fun read(path: String): Any? = at(load(), path)

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun write(path: String, value: Any?) {
        val root = load() as? MutableMap<String, Any?> ?: LinkedHashMap()
        val keys = path.split('/').filter { it.isNotEmpty() }
        var node = root
        for (key in keys.dropLast(1)) {
            node = node[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[key] = it }
        }
        if (keys.isEmpty()) return file.writeText(JSONObject((value as? Map<*, *>) ?: emptyMap<String, Any?>()).toString())
        if (value == null) node.remove(keys.last()) else node[keys.last()] = value
        file.writeText(JSONObject(root as Map<*, *>).toString())
    }

    private fun load(): Any? = if (file.exists() && file.length() > 0) plain(JSONObject(file.readText())) else null

    companion object {
        fun at(root: Any?, path: String): Any? =
            path.split('/').filter { it.isNotEmpty() }.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

        /** JSON, objects (through their getters) and numbers as the store keeps them: maps, lists, Long, Double. */
        fun plain(value: Any?): Any? = when (value) {
            null, JSONObject.NULL -> null
            is String, is Boolean -> value
            is Double, is Float -> value.toDouble()
            is Number -> value.toLong()
            is JSONObject -> value.keys().asSequence().associateWithTo(LinkedHashMap<String, Any?>()) { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
            is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to plain(it.value) }
            is Iterable<*> -> value.map { plain(it) }
            else -> value.javaClass.methods.filter { it.name.startsWith("get") && it.parameterCount == 0 && it.name != "getClass" }
                .associateTo(LinkedHashMap<String, Any?>()) { it.name.drop(3).replaceFirstChar(Char::lowercaseChar) to plain(it.invoke(value)) }
        }

        /**
         * Fills an object only through one-argument setters after its no-argument constructor;
         * Firebase's mapper also sets public fields and reports type mismatches as
         * DatabaseException rather than ClassCastException.
         */
        fun typed(value: Any?, type: Class<*>): Any? = when {
            value == null -> null
            type == java.lang.Long::class.java -> (value as Number).toLong()
            type == Integer::class.java -> (value as Number).toInt()
            type == java.lang.Double::class.java -> (value as Number).toDouble()
            type == String::class.java -> value.toString()
            value !is Map<*, *> || type.isInstance(value) -> value
            else -> type.getDeclaredConstructor().newInstance().also { item ->
                for ((key, v) in value) {
                    val setter = type.methods.find { it.name == "set" + key.toString().replaceFirstChar(Char::uppercaseChar) && it.parameterCount == 1 }
                    setter?.invoke(item, typed(v, setter.parameterTypes[0].kotlin.javaObjectType))
                }
            }
        }
    }
}
