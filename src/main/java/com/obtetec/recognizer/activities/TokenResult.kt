package com.obtetec.recognizer.activities

/** fetchToken's outcome: the token, or the error that stopped it. */
class SuccessResult(val token: String)

class ErrorResult(val error: Exception)
