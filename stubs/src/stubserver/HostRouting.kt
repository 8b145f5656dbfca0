// Stands in for the network between the app and the outside hosts: a URLStreamHandlerFactory that sends
// http(s)://<host>/<path> to the stand-in server at http://127.0.0.1:<port>/<host>/<path>.
package stubserver

import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

object HostRouting {
    private const val PORT_PROPERTY = "stubserver.port"
    private const val INSTALLED_PROPERTY = "stubserver.routing"

    /** routes every http(s) URL of this JVM to the server on [port]; once per JVM, later calls only change the port */
    @Synchronized
    fun install(port: Int) {
        System.setProperty(PORT_PROPERTY, port.toString())
        // the flag is a system property because each Robolectric sandbox loads its own copy of this class
        if (System.getProperty(INSTALLED_PROPERTY) != null) return
        // made before the factory exists, so URLs built on it keep the JDK's own http handler
        val direct = URL("http://127.0.0.1/")
        URL.setURLStreamHandlerFactory(Factory(direct))
        System.setProperty(INSTALLED_PROPERTY, "installed")
    }

    private class Factory(private val direct: URL) : URLStreamHandlerFactory {
        override fun createURLStreamHandler(protocol: String): URLStreamHandler? =
            if (protocol == "http" || protocol == "https") Handler(direct) else null
    }

    private class Handler(private val direct: URL) : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection = openConnection(url, Proxy.NO_PROXY)

        override fun openConnection(url: URL, proxy: Proxy): URLConnection {
            val host = url.host.lowercase()
            val port = System.getProperty(PORT_PROPERTY)
            val target = if (host == "127.0.0.1" || host == "localhost" || port == null) {
                URL(direct, "http://" + url.authority + encode(url.file))
            } else {
                URL(direct, "http://127.0.0.1:$port/$host" + encode(url.file.ifEmpty { "/" }))
            }
            return target.openConnection(Proxy.NO_PROXY)
        }

        /** %-encodes the characters an HTTP request line cannot carry (the app leaves spaces in some queries) */
        private fun encode(file: String): String = buildString {
            for (c in file) {
                if (c.code in 33..126 && c !in "\"<>\\^`{|}") append(c)
                else c.toString().toByteArray().forEach { append("%%%02X".format(it.toInt() and 0xFF)) }
            }
        }
    }
}
