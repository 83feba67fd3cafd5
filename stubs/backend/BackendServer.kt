/*
 * Stand-in for the backend API hosts the app names (api.example: RiderApi, auth.example: OAuthApi):
 * a small HTTP server on 127.0.0.1 that keeps riders, app config and OAuth sessions and answers
 * from each request. Point the settings lastmile.api.url and lastmile.auth.url at [url];
 * [route] adds a route. POST account/riders/device-certificate is signed by [certificateSigner].
 */
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class BackendServer(
    port: Int = 0,
    /** The OAuth app client the token endpoint accepts. */
    private val clientId: String,
    /** expires_in of the access and id tokens it issues, in seconds. */
    private val tokenLifetimeSec: Long = 3600
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val gson = Gson()

    /** Riders by riderId, with the fields of GET account/riders/{riderId}'s result. */
    val riders = ConcurrentHashMap<String, Map<String, Any>>()

    /** App config by service name: the "config" and "riderStatus" lists of GET account/config's result. */
    val configs = ConcurrentHashMap<String, Map<String, Any>>()

    /** Signs device certificates with a local CA; the device-certificate route answers 404 while unset. */
    @Volatile
    var certificateSigner: DeviceCertificateSigner? = null

    private val sessions = ConcurrentHashMap<String, String>() // refresh token -> riderId
    private val accessTokens = ConcurrentHashMap<String, Long>() // access token -> expiry (epoch ms)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("/oauth2/token", ::token)
        route("/account/config") { ex -> authorized(ex) { config(ex) } }
        route("/account/riders/") { ex -> authorized(ex) { rider(ex) } }
        route("/account/riders/device-certificate") { ex -> authorized(ex) { deviceCertificate(ex) } }
        server.executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        server.start()
    }

    /** Serves [path] and everything under it with [handler]; the longest matching path wins. */
    fun route(path: String, handler: (HttpExchange) -> Unit) {
        server.createContext(path) { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                respond(ex, 500, mapOf("message" to e.toString()))
            } finally {
                ex.close()
            }
        }
    }

    /** Signs [riderId] in as the app's login does: a new session; its tokens under their OAuth names. */
    fun signIn(riderId: String): Map<String, Any> {
        val refreshToken = "rt-" + UUID.randomUUID()
        sessions[refreshToken] = riderId
        return issue() + ("refresh_token" to refreshToken)
    }

    /** Whether [accessToken] was issued here and has not expired. */
    fun isValid(accessToken: String?): Boolean =
        accessToken != null && (accessTokens[accessToken] ?: 0L) > System.currentTimeMillis()

    fun respond(ex: HttpExchange, status: Int, body: Any?) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun <T> readJson(ex: HttpExchange, type: Class<T>): T = ex.requestBody.reader().use { gson.fromJson(it, type) }

    override fun close() = server.stop(0)

    private fun issue(): Map<String, Any> {
        val accessToken = "at-" + UUID.randomUUID()
        accessTokens[accessToken] = System.currentTimeMillis() + tokenLifetimeSec * 1000
        // The id_token issued here is a random string, not the signed JWT an OpenID Connect ID
        // token is, so no claims can be read from it.
        return mapOf(
            "id_token" to "id-" + UUID.randomUUID(),
            "access_token" to accessToken,
            "expires_in" to tokenLifetimeSec,
            "token_type" to "Bearer"
        )
    }

    // POST /oauth2/token, form grant_type=refresh_token&client_id=…&refresh_token=…, as OAuth answers it
    private fun token(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return respond(ex, 405, mapOf("error" to "invalid_request"))
        val form = parse(ex.requestBody.reader().use { it.readText() })
        val refreshToken = form["refresh_token"]
        val error = when {
            form["grant_type"] == null || form["client_id"] == null || refreshToken == null -> "invalid_request"
            form["grant_type"] != "refresh_token" -> "unsupported_grant_type"
            form["client_id"] != clientId -> "invalid_client"
            !sessions.containsKey(refreshToken) -> "invalid_grant"
            else -> null
        }
        if (error != null) respond(ex, 400, mapOf("error" to error)) else respond(ex, 200, issue())
    }

    private fun authorized(ex: HttpExchange, handler: () -> Unit) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (isValid(token)) handler() else respond(ex, 401, mapOf("message" to "Unauthorized"))
    }

    // GET account/config?service=…
    private fun config(ex: HttpExchange) {
        val service = parse(ex.requestURI.rawQuery)["service"]
        val config = configs[service ?: ""]
        if (config == null) business(ex, "Service $service has no config") else respond(ex, 200, success(config))
    }

    // GET account/riders/{riderId}?riderIdType=riderId
    private fun rider(ex: HttpExchange) {
        val riderId = ex.requestURI.path.removePrefix("/account/riders/")
        val rider = riders[riderId]
        when {
            parse(ex.requestURI.rawQuery)["riderIdType"] != "riderId" -> business(ex, "Unknown riderIdType")
            rider == null -> business(ex, "Rider $riderId not found")
            else -> respond(ex, 200, success(rider))
        }
    }

    // POST account/riders/device-certificate, body {csr, riderId, fcmToken}
    private fun deviceCertificate(ex: HttpExchange) {
        val signer = certificateSigner ?: return respond(ex, 404, mapOf("message" to "No certificate authority"))
        if (ex.requestMethod != "POST") return respond(ex, 405, mapOf("message" to "POST only"))
        respond(ex, 200, signer.sign(ex.requestBody.reader().use { it.readText() }))
    }

    private fun success(result: Any) = mapOf("statusCode" to "0000", "statusMessage" to "Success", "result" to result)

    private fun business(ex: HttpExchange, message: String) =
        respond(ex, 200, mapOf("statusCode" to "0404", "statusMessage" to message, "result" to null))

    private fun parse(query: String?): Map<String, String> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}
