/*
 * Maps several single-method callback interfaces onto one class, where the constructor value kind
 * selects what each call does. Every overridden method switches on kind and sends unlisted values
 * to its else branch, so each instance answers all the interfaces, not only the one it serves.
 * kind is the only state and is fixed at construction; apply is the one method that transforms
 * data, reading transport contexts from SQLite or serialising a SessionEvent.
 */
package app.dispatch

import com.android.volley.Response.ErrorListener
import com.android.volley.VolleyError

import app.listeners.ListenerNotifier
import app.listeners.StateListener
import app.listeners.StateSource

import app.transport.ContextRecordBuilder

import app.runtime.ContextRecord
import app.runtime.FindedHistoryBinding

import app.dispatch2.ComponentProvider

import app.executors.MainThreadExecutor

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.database.DatabaseRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.activities.Finded
import com.obtetec.recognizer.activities.Main
import com.obtetec.recognizer.activities.SubscriptionActivity

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList

import app.callbacks.ResultCallback
import app.callbacks.ResultItem
import app.codec.PriorityCodec
import androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition
import app.mapping.ValueMapper
import app.serialization.EventSerializer
import app.sessions.SessionEvent
import app.store.StoreFunction
import app.tasks.PendingTask
import app.tasks.TaskContinuation

class TaskDispatcher(val kind: Int) :
    ComponentProvider,
    PurchasesUpdatedListener,
    ListenerNotifier,
    ResultCallback,
    StoreFunction,
    ErrorListener,
    TaskContinuation,
    ValueMapper,
    KeepOnScreenCondition {
    /**
     * Kind 14 expects an SQLiteDatabase and returns a list of ContextRecord; every other kind
     * expects a SessionEvent and returns its encoded bytes, and a value of another type fails the
     * cast.
     */
    override fun apply(value: Any?): Any {
        when (kind) {
            14 -> {
                // The join keeps only contexts that at least one event row refers to, and distinct
                // drops repeats when several events share a context; column 0 is selected but not
                // read below.
                val cursor: Cursor = (value as SQLiteDatabase).rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf<String>()
                )
                val arrayList: ArrayList<Any?> = arrayListOf()
                try {
                    while (cursor.moveToNext()) {
                        val builder: ContextRecordBuilder = ContextRecord.newBuilder()
                        builder.setBackendName(cursor.getString(1))
                        builder.priority = PriorityCodec.decode(cursor.getInt(2))
                        val string: String? = cursor.getString(3)
                        // A null extras column leaves extras null; otherwise the text is
                        // Base64-decoded with flags 0, the default alphabet.
                        builder.extras = string?.let { Base64.decode(it, 0) }
                        arrayList.add(builder.build())
                    }
                } finally {
                    // Closing in finally releases the cursor even when a row fails to build; with
                    // no rows the list is returned empty.
                    cursor.close()
                }
                return arrayList
            }
            else -> {
                val event = value as SessionEvent
                val encoder = EventSerializer.encoder
                val byteArrayOutputStream = ByteArrayOutputStream()
                try {
                    // An IOException from the encoder is caught, so the caller gets whatever bytes
                    // were written before it, possibly an empty array.
                    encoder.encode(event, byteArrayOutputStream)
                } catch (_: IOException) {
                }
                return byteArrayOutputStream.toByteArray()
            }
        }
    }

    /**
     * kind picks which registrar call builds the component, with h1 passed to those that take it;
     * 12 returns the shared MainThreadExecutor instance, and any unlisted kind, such as 14 or 26,
     * reaches FirebaseInstallationsRegistrar.a.
     */
    override fun createComponent(h1: FindedHistoryBinding?): Any? {
        return when (kind) {
            0 -> {
                AbtRegistrar.a(h1)
            }

            9 -> {
                ExecutorsRegistrar.a.get()
            }

            10 -> {
                ExecutorsRegistrar.c.get()
            }

            11 -> {
                ExecutorsRegistrar.b.get()
            }

            12 -> {
                val executor = ExecutorsRegistrar.a
                MainThreadExecutor.INSTANCE
            }

            13 -> {
                DatabaseRegistrar.a(h1)
            }

            19 -> {
                TransportRegistrar.c(h1)
            }

            20 -> {
                TransportRegistrar.b(h1)
            }

            21 -> {
                TransportRegistrar.a(h1)
            }

            else -> {
                FirebaseInstallationsRegistrar.a(h1)
            }
        }
    }

    override fun onEvent(item: ResultItem) {
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (kind) {
            1 -> {
                MainApplication.adsEnabled
            }
            else -> {
                SubscriptionActivity.mode
            }
        }
    }

    /**
     * Kinds 2, 3 and 4 forward source to the listener; 5 and every other kind call a method
     * without arguments, so source is dropped.
     */
    override fun handle(listener: StateListener, source: StateSource) {
        when (kind) {
            2 -> {
                listener.onStarted(source)
            }

            3 -> {
                listener.onEnded(source)
            }

            4 -> {
                listener.onCancelled(source)
            }

            5 -> {
                listener.onPaused()
            }

            else -> {
                listener.onResumed()
            }
        }
    }

    /**
     * Only kind 26 yields 403; every other kind yields -1, and task is never read, so null is
     * accepted.
     */
    override fun getErrorCode(task: PendingTask?): Int {
        return when (kind) {
            26 -> {
                403
            }
            else -> {
                -1
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        Finded.mode
        val response = error
        // The error is logged at debug level under the tag TAGD in its toString form.
        Log.d("TAGD", "Error: $response")
    }

    override fun shouldKeepOnScreen() = shouldShowSplash()

    fun shouldShowSplash(): Boolean {
        when (kind) {
            15 -> {
                return false
            }
            else -> {
                // Any exception while reading the flag is logged with its stack trace and gives
                // false, so the splash is dismissed instead of the error escaping.
                return try {
                    Main.keepSplashOnScreen
                } catch (e: Exception) {
                    Log.e("SplashScreen", "Error checking splash screen condition", e)
                    false
                }
            }
        }
    }
}
