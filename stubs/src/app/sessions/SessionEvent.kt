// Stands in for Firebase sessions' session event: its named fields.
package app.sessions

class SessionEvent(@JvmField val fields: Map<String, Any?>)
