// Stand-in for the Remeet server: one program on loopback serving the REST API under /remeet/api/,
// the online WebSocket /remeet/online_v15?<ticket>, the IM relay /remeet/im used by the NetEase IM
// stand-in, and stored files under /remeet/files/. State in memory, seed data from seed.json.
package remeet.server

import com.google.gson.Gson
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object Server {
    internal val gson = Gson()
    internal val lock = Any()
    internal lateinit var seed: Seed
    internal lateinit var state: State
    private var web: MockWebServer? = null

    /** The base URL, e.g. `http://127.0.0.1:8080/`; empty until started. */
    var baseUrl = ""
        private set

    /**
     * Starts the server on loopback (port 0 = a free port), sets the system property `remeet.server`
     * to its base URL and returns that URL. While it runs, a second call returns the same URL.
     */
    fun start(port: Int = 0): String {
        if (web != null) return baseUrl
        seed = Seed.load()
        state = State(seed)
        val server = MockWebServer()
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                server.takeRequest(0, TimeUnit.SECONDS) // the server keeps no log of requests
                return synchronized(lock) { route(request) }
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), port)
        web = server
        baseUrl = "http://127.0.0.1:${server.port}/"
        System.setProperty("remeet.server", baseUrl)
        return baseUrl
    }

    fun shutdown() {
        web?.shutdown()
        web = null
        baseUrl = ""
    }

    internal fun fileUrl(name: String) = baseUrl + "remeet/files/" + name

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        return when {
            path.startsWith("/remeet/api/") && request.method == "POST" -> Rest.handle(path.removePrefix("/remeet/api/"), request)
            path == "/remeet/online_v15" -> Online.upgrade(url.encodedQuery() ?: "")
            path == "/remeet/im" -> ImRelay.upgrade(url.queryParameter("account"), url.queryParameter("token"))
            path.startsWith("/remeet/files/") && request.method == "GET" -> {
                val file = state.files[path.removePrefix("/remeet/files/")]
                if (file == null) MockResponse().setResponseCode(404)
                else MockResponse().setHeader("Content-Type", file.type).setBody(okio.Buffer().write(file.bytes))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}
