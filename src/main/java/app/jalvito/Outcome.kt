package app.jalvito

sealed class Outcome<out F, out S> {
    abstract val value: Any?

    data class SessionSuccess<out S>(override val value: S) : Outcome<Nothing, S>()

    data class SessionFailure<out F>(override val value: F) : Outcome<F, Nothing>()
}
