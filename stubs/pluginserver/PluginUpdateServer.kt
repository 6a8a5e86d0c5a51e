package pluginserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stand-in for the plug-in update server that RemoteApi reads: an HTTP server on 127.0.0.1 that
 * answers update/apk/raltetix/modules/update.json with the version and path of the APK it holds,
 * and that path with the APK's bytes. Any other path gets 404.
 */
class PluginUpdateServer(private val apk: File, private val versionCode: Int) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** base URL for RetrofitBuilder.buildApi */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** paths of the requests received, in order */
    val requests = mutableListOf<String>()

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        synchronized(requests) { requests.add(path) }
        val apkPath = MODULE_DIR + apk.name
        val (type, body) = when (path) {
            MODULE_DIR + "update.json" ->
                "application/json" to """{"versionCode":$versionCode,"filePath":"$apkPath"}""".toByteArray()
            apkPath -> "application/vnd.android.package-archive" to apk.readBytes()
            else -> "" to null
        }
        try {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", type)
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
        } finally {
            exchange.close()
        }
    }

    override fun close() = server.stop(0)

    companion object {
        const val MODULE_DIR = "update/apk/raltetix/modules/"
    }
}
