// Stands in for the Play services tasks API (com.google.android.gms.tasks): a task that is already
// done, its success and failure listeners, and the main-thread executor.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> internal constructor(private val result: T?, val exception: Exception?) {
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) executor.execute { listener.onSuccess(result as T) }
        return this
    }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> {
        if (exception != null) executor.execute { listener.onFailure(exception) }
        return this
    }
}

object Tasks {
    @JvmStatic
    fun <T> forResult(result: T): Task<T> = Task(result, null)

    @JvmStatic
    fun <T> forException(e: Exception): Task<T> = Task(null, e)
}

object TaskExecutors {
    @JvmField
    val MAIN_THREAD: Executor = Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) } }
}
