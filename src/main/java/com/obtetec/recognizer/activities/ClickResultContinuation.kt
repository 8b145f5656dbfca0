package com.obtetec.recognizer.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.obtetec.recognizer.Helpers.Model
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The one-shot read of the click counter: it writes the count back one higher, with today's date,
 * and resumes registerClickCoroutine with the model it read (or the error).
 */
class ClickResultContinuation(private val main: Main, private val continuation: Continuation<Any>) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val read = snapshot.getValue(Model::class.java) ?: Model()
        val count = (read.count?.toIntOrNull() ?: 0) + 1
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        main.clickRef.setValue(Model(count.toString(), date, read.serial))
        continuation.resume(read)
    }

    override fun onCancelled(error: DatabaseError) {
        continuation.resume(error)
    }
}
