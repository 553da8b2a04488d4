// Stand-in for the TV API server that ApiService calls: answers from stubs/server/data.json on
// 127.0.0.1, with the JDK's HTTP server.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Answers three paths with JSON; other paths, actions besides get_tv, and missing or unknown slugs
 * get 404 with an error object. Port 0 binds a free port, which url reports.
 */
class StubApiServer(port: Int = 0) {
    private val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { ex ->
            val q = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val body = when (ex.requestURI.path) {
                "/api.php" -> if (q["action"] != "get_tv") null
                    else JsonObject().apply { addProperty("action", "get_tv"); add("items", data["items"]) }
                "/api_epg.php" -> q["slug"]?.let { data["epg"].asJsonObject[it] }
                "/ads_config.json" -> data["ads"]
                else -> null
            }
            val bytes = (body ?: JsonObject().apply { addProperty("error", "not found") }).toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
