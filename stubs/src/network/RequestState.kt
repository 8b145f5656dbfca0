// Stands in for an HTTP library's request state, marked failed when the request's I/O fails.
package network

class RequestState {
    @JvmField var failed = false
}
