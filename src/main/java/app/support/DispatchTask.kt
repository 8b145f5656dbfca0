/*
 * Each method casts the untyped target to the one type it expects, so a mismatched kind and target
 * fails with ClassCastException only when that method is called. The execute branches maintain the
 * event store's database, and each runs its statements in a transaction that commits only if all
 * of them succeed. send posts a gzip-compressed JSON body over HTTP and turns the outcome into a
 * BackendResponse with status, redirect location and wait time. map turns a finished operation's
 * Bundle into a registration string or throws an IOException.
 */
package app.support

import actions.Action
import ads.AdCallback
import ads.AdEvent
import adstate.AdState
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cct.BackendRequest
import cct.BackendResponse
import cct.CctBackend
import checks.Checks
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.obtetec.recognizer.Helpers.ADS.AdsManager
import com.obtetec.recognizer.MainApplication
import components.InstanceFactory
import deferred.DeferredHolder
import encoding.EncodeFailure
import eventstore.EventStore
import app.dispatch.TaskDispatcher
import json.JsonConfig
import json.JsonStreamWriter
import kotlinx.coroutines.CompletableDeferred
import logging.Logs
import logmodel.LogResponse
import messaging.IntentTracker
import messaging.PendingResult
import messaging.RecordBuilder
import metrics.ClientMetrics
import metrics.DropReason
import operations.CompletionListener
import operations.ExecutionFailure
import operations.Operation
import operations.OperationImpl
import operations.ResultMapper
import operations.SuccessMapper
import provider.DeferredHandler
import provider.DeferredProvider
import queries.CursorFunction
import scheduling.MetricsCleaner
import scheduling.StartupScheduler
import state.StateHolder
import sync.GuardedWork
import tags.Tag
import tags.TagFactory
import transport.ServiceContainer
import transport.TransportTarget
import values.ValueSource
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

// One callback object for several interfaces; kind selects the work done where a method serves more than one use.
class DispatchTask(
    val kind: Int,
    val target: Any?
) : PurchasesResponseListener,
    InstanceFactory,
    DeferredHandler,
    GuardedWork,
    AdCallback,
    TagFactory,
    Action,
    CompletionListener,
    ResultMapper,
    SuccessMapper {

    /**
     * The container is ignored, so every call returns the same target reference.
     */
    override fun create(container: ServiceContainer): Any? {
        return target
    }

    /**
     * The target must be a String, or this throws ClassCastException.
     */
    override fun newTag(): Tag {
        return Tag((target as String))
    }

    override fun run() {
        val holder = target as StateHolder
        holder.refresh()
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>) {
        target as MainApplication
        // Response code 0 is the billing library's OK code; any other code leaves the stored
        // premium flag unchanged.
        if (billingResult.responseCode == 0) {
            // Any returned purchase marks the user premium, and an empty list clears the flag.
            target.
            services.
            sharedPreferenceUtils.
            setPremium(list.isNotEmpty())
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Operation) {
        // Kinds 13, 15 and 16 each expect their own target type; every other kind treats the
        // target as a ScheduledFuture and cancels it without interrupting a run in progress.
        when (kind) {
            13 -> kotlinx.coroutines.tasks.a((target as CompletableDeferred<Any?>), task)
            15 -> IntentTracker.finish((target as Intent))
            16 -> (target as PendingResult).completion.complete(null)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    override fun onEvent(event: AdEvent) {
        target as AdState
        AdsManager.handle(target, event)
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        // Kinds 5, 6 and 7 are store maintenance steps; any other kind schedules uploads through a
        // StartupScheduler target.
        return when (kind) {
            5 -> {
                val store = target as EventStore
                val builder = RecordBuilder(2)
                builder.window = null
                builder.entries = ArrayList()
                builder.totals = null
                builder.namespace = ""
                val map = HashMap<Any?, Any?>()
                val database = store.getDatabase()
                // If the query or the cast throws, setTransactionSuccessful is never reached, and
                // endTransaction in the finally block rolls the transaction back.
                database.beginTransaction()
                val metrics = try {
                    // CursorFunction fills the map and builder from the rows; its result must be a
                    // ClientMetrics, or the cast throws inside the transaction.
                    val result = EventStore.useCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorFunction(store, map, builder, 3)
                    ) as ClientMetrics
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                metrics
            }
            6 -> {
                val store = target as EventStore
                // With now at 1,000,000 ms and maxAgeMillis at 600,000, the cutoff is 400,000, so
                // only events with timestamp_ms below 400,000 are counted and deleted.
                val cutoff = store.clock.now() - store.config.maxAgeMillis
                val database = store.getDatabase()
                database.beginTransaction()
                val deleted = try {
                    // The same bound argument feeds both the count and the delete, so inside one
                    // transaction the rows counted as dropped are the rows removed.
                    val arrayOfString: Array<String> = arrayOf(cutoff.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        arrayOfString
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            // One call per transport: three stale events on one transport record a
                            // single drop of count 3 with reason MESSAGE_TOO_OLD.
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed before the delete runs, even if recordDropped
                        // throws.
                        cursor.close()
                    }
                    // The number of deleted rows becomes the return value of execute for this
                    // kind.
                    val removed = database.delete("events", "timestamp_ms < ?", arrayOfString)
                    database.setTransactionSuccessful()
                    removed
                } finally {
                    database.endTransaction()
                }
                deleted
            }
            7 -> {
                val store = (target as MetricsCleaner).store as EventStore
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    // Clearing the drop counts and stamping the upload time share one transaction,
                    // so either both happen or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()).execute()
                    database.setTransactionSuccessful()
                }
                finally {
                    database.endTransaction()
                }
                null
            }
            else -> {
                val scheduler = target as StartupScheduler
                // Every target loaded from the store gets one schedule call; an empty result
                // schedules nothing.
                for (destination in (scheduler.store as EventStore).loadTargets(TaskDispatcher(14)) as Iterable<TransportTarget>) {
                    scheduler.uploader.schedule(destination, 1, false)
                }
                null
            }
        }
    }

    override fun handle(provider: DeferredProvider) {
        target as DeferredHolder
        provider.get()?.let { throw ClassCastException() }
        target.current.set(null)
    }

    override fun mapSuccess(value: Any?): OperationImpl {
        return android.support.v4.media.session.a_2.o(target as ValueSource)
    }

    @Throws(IOException::class)
    fun send(request: Any?): BackendResponse {
        // Both the request and the target are cast up front, so a wrong type fails before any
        // connection is opened.
        val backendRequest = request as BackendRequest
        val backend = target as CctBackend
        val url: URL = backendRequest.url
        val tag = Logs.tag("CctTransportBackend")
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val httpURLConnection: HttpURLConnection = backendRequest.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        httpURLConnection.connectTimeout = 30000
        httpURLConnection.readTimeout = backend.readTimeout
        httpURLConnection.doOutput = true
        // Redirects are not followed, so 301, 302 and 307 reach the status check below and are
        // returned with their Location.
        httpURLConnection.instanceFollowRedirects = false
        httpURLConnection.requestMethod = "POST"
        httpURLConnection.setRequestProperty(
            "User-Agent",
            "datatransport/3.1.9 android/"
        )
        httpURLConnection.setRequestProperty(
            "Content-Encoding",
            "gzip"
        )
        httpURLConnection.setRequestProperty(
            "Content-Type",
            "application/json"
        )
        httpURLConnection.setRequestProperty(
            "Accept-Encoding",
            "gzip"
        )
        val apiKey: String? = backendRequest.apiKey
        // The API key header is sent only when the request carries a key.
        apiKey?.let { httpURLConnection.setRequestProperty("X-Goog-Api-Key", it) }
        // Only opening and writing the request body map failures to a 500 or 400 response.
        try {
            // The nested use blocks close the gzip stream before the output stream, so the gzip
            // trailer is written before the request goes out.
            httpURLConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.encoder
                    val body = backendRequest.body
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.config as JsonConfig
                    val jsonWriter = JsonStreamWriter(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNulls
                    )
                    jsonWriter.add(body)
                    jsonWriter.finish()
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are IOException subclasses, so they must
            // be caught before IOException to get 500 and not 400.
            Logs.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logs.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: EncodeFailure) {
            Logs.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        } catch (e: IOException) {
            Logs.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        }
        // Reading the status can throw IOException, and that propagates to the caller as the
        // @Throws annotation declares.
        val responseCode: Int = httpURLConnection.responseCode
        val statusTag = Logs.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logs.debug(
            httpURLConnection.getHeaderField("Content-Type"),
            "CctTransportBackend",
            "Content-Type: %s"
        )
        Logs.debug(
            httpURLConnection.getHeaderField("Content-Encoding"),
            "CctTransportBackend",
            "Content-Encoding: %s"
        )
        // For example, 503 returns at once with no body read and wait 0, 200 parses the body, and
        // 302 falls through to the redirect case.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200)
                return BackendResponse(responseCode, null, 0L)
            return httpURLConnection.inputStream.use { inputStream ->
                val stream = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // Only waitMillis is taken from the parsed body; the response carries no
                    // redirect URL.
                    val waitMillis = LogResponse.parse(BufferedReader(InputStreamReader(it))).waitMillis
                    BackendResponse(responseCode, null, waitMillis)
                }
            }
        }
        val location = httpURLConnection.getHeaderField("Location")
        // For redirects, the Location header becomes the response URL and the wait is 0.
        return BackendResponse(responseCode, URL(location), 0L)
    }

    override fun map(task: Operation): Any {
        val operation = task as OperationImpl
        // The completion flags, exception and result are read under the operation's lock, so the
        // checks see one consistent state; an incomplete operation fails checkState.
        val result = synchronized(operation.lock) {
            Checks.checkState("Task is not yet complete", operation.isComplete)
            if (operation.isCanceled) {
                throw CancellationException("Task is already canceled.")
            }
            // IOExceptions are rethrown unchanged; any other stored exception is wrapped in
            // ExecutionFailure.
            if (IOException::class.java.isInstance(operation.exception)) {
                throw IOException::class.java.cast(operation.exception)
            }
            val exception = operation.exception
            if (exception != null) {
                throw ExecutionFailure(exception)
            }
            operation.result
        }
        val bundle = result as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // Keys are tried in order: registration_id, then unregistered, then error; the first
        // non-null string among the first two is returned.
        var string = bundle.getString("registration_id")
        if (string == null) {
            string = bundle.getString("unregistered")
            if (string == null) {
                val error = bundle.getString("error")
                // A bundle holding only error="RST" throws IOException("INSTANCE_ID_RESET"), and
                // error="X" throws IOException("X"); a bundle with none of the three keys is
                // logged and reported as SERVICE_NOT_AVAILABLE.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return string
    }
}
