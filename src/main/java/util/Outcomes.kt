package util

import app.jalvito.Outcome

/** a success keeps its value; a failure's throwable goes through [mapError] */
inline fun <E, T> Result<T>.toOutcome(mapError: (Throwable) -> E): Outcome<E, T> =
    fold({ Outcome.SessionSuccess(it) }, { Outcome.SessionFailure(mapError(it)) })
