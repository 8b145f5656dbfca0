// Stands in for the log transport's names: a transport target is a transport context (app.runtime.ContextRecord);
// the service container is Firebase's component container.
package transport

typealias TransportTarget = app.runtime.ContextRecord

interface ServiceContainer
