/*
 * Suspends the caller until a one-shot listener on clickRef resumes it through
 * ClickResultContinuation. Under a lock on manager.a, the registration is added to lists kept per
 * key, and each list is created on first use. The registration is then passed to query.a_4.
 */
package com.obtetec.recognizer.activities

import com.google.android.gms.internal.measurement.J1_2
import kotlin.coroutines.suspendCoroutine

suspend inline fun Main.registerClickCoroutine() = suspendCoroutine<Any> { continuation ->
    val query = clickRef
    val listener = ClickResultContinuation(this, continuation)
    // One-shot value listener: the registration is recorded under its own spec and, when the
    // spec is not the default one, also under the default spec of the same path
    val registration = P3.w_2(query.a_4, J1_2(14, query, listener, false), U3.h(query.b, query.c))
    val manager = P3.A_2.b
    // Both list updates and the assignment of registration.b happen under this one lock.
    synchronized(manager.a) {
        var registrations = manager.a.get(registration) as MutableList<P3.w_2>?
        if (registrations == null) {
            registrations = ArrayList<P3.w_2>()
            manager.a.put(registration, registrations)
        }
        registrations.add(registration)
        if (!registration.f.b()) {
            val defaultSpec = U3.h.a(registration.f.a)
            // This key is built from the same two fields with the default spec, but its list
            // receives the original registration, not this key object.
            val defaultRegistration = P3.w_2(registration.d, registration.e, defaultSpec)
            var defaultRegistrations = manager.a.get(defaultRegistration) as MutableList<P3.w_2>?
            if (defaultRegistrations == null) {
                defaultRegistrations = ArrayList<P3.w_2>()
                manager.a.put(defaultRegistration, defaultRegistrations)
            }
            defaultRegistrations.add(registration)
        }
        registration.c = true
        S3.l.c(!registration.a.get())
        S3.l.c(registration.b == null)
        registration.b = manager
    }
    query.a_4.i(K3.i_2(query, registration, 1))
}
