// Stands in for the Firebase encoders' EncodingException.
package encoding

class EncodeFailure(message: String) : RuntimeException(message)
