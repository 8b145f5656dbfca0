package app.logging

/** Whether the recognition code logs; off unless set. */
object LogConfig {
    @Volatile
    var enabled = false
}
