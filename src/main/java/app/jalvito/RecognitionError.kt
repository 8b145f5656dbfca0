package app.jalvito

/** A session could not be set up: the core failed to load, memory ran out, or catalog data could not be read. */
class RecognitionError(coreError: CoreError, cause: Throwable?) : Exception(coreError.name, cause)

class MatchException(val reason: MatchFailureReason, cause: Throwable?) : Exception(reason.name, cause)
