/*
 * Assembles the data layer for tests. It creates a Robolectric application, a BackendServer, a
 * TrueTimeClock, both databases and the config-backed token store, and in init builds the auth and
 * API OkHttp clients and their Retrofit services. The order in init matters: the clock is synced
 * and the lastmile URL properties are set before RetrofitFactory reads them. close resets the
 * process-wide state a test leaves behind.
 */
package app.auth.token

import android.os.Looper
import app.channel.MethodChannelHolder
import app.database.DatabaseHelper
import app.database.DatabaseManager
import app.database.NativeDatabaseHelper
import app.localdata.ConfigLocalDataSource
import app.localdata.TokenLocalDataSource
import auth.AuthRemoteDataSource
import auth.OAuthApi
import auth.RiderApi
import backend.BackendServer
import interceptor.AuthInterceptor
import interceptor.AuthInterceptorUa
import interceptor.HttpInterceptor
import interceptor.TokenAuthenticator
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import network.CertificatePinning
import ntpserver.SntpServer
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syncstate.TimeSyncState
import timesync.TrueTimeClock
import network.RetrofitFactory

/** The data layer wired as the DI component wires it, against the backend stand-in and a synced clock. */
class DataGraph(clientId: String = "YOUR_COGNITO_CLIENT_ID") : AutoCloseable {
    val app = RuntimeEnvironment.getApplication()
    val backend = BackendServer(clientId = clientId)
    val clock = TrueTimeClock(app)
    val manager = DatabaseManager(
        DatabaseHelper(app, "th_co_solbevia_lastmile.db", null, 1),
        NativeDatabaseHelper(app, "th_co_solbevia_lastmile_native.db", null, 1)
    )
    val config = ConfigLocalDataSource(manager)
    val tokenLocal = TokenLocalDataSource(config, clock)
    val tokens: TokenRepositoryImpl
    val riderApi: RiderApi

    init {
        // TrueTimeClock's host list is read once per class loader, so the clock is synced here directly.
        SntpServer().use { v4.b_2.b.g(it.host).b() }
        System.setProperty("lastmile.api.url", backend.url)
        System.setProperty("lastmile.auth.url", backend.url)
        // Application interceptors run in the order they are added; here AuthInterceptor is built
        // without a token repository, unlike the one on the API client.
        val authClient = OkHttpClient.Builder().certificatePinner(CertificatePinning.certificatePinner)
            .addInterceptor(HttpInterceptor(listOf(AuthInterceptor()))).addInterceptor(HttpInterceptor()).build()
        tokens = TokenRepositoryImpl(
            AuthRemoteDataSource(RetrofitFactory.create(authClient, "https://auth.example").create(OAuthApi::class.java)), tokenLocal, clock
        )
        // OkHttp calls TokenAuthenticator after a 401 response, and it answers with a request to
        // retry or with none.
        val client = OkHttpClient.Builder().certificatePinner(CertificatePinning.certificatePinner)
            .addInterceptor(HttpInterceptor(listOf(AuthInterceptorUa(), AuthInterceptor(tokens)))).addInterceptor(HttpInterceptor())
            .authenticator(TokenAuthenticator(tokens)).build()
        riderApi = RetrofitFactory.create(client, "https://api.example").create(RiderApi::class.java)
    }

    /** Leaves a session in the config table as the Flutter login does, expiring [expiresInMs] from now (id token last). */
    fun store(session: Map<String, Any>, expiresInMs: Long) = runBlocking {
        // This uses the device wall clock, not the synced clock; for example, 3600000 ms gives an
        // expiry one hour from now, written to the microsecond in Bangkok time.
        val expiry = Instant.ofEpochMilli(System.currentTimeMillis() + expiresInMs).atZone(ZoneId.of("Asia/Bangkok"))
        // A key missing from session is stored as the text "null", because null.toString() returns
        // that.
        config.saveConfigurations(listOf(
            "accessToken" to session["access_token"].toString(),
            "refreshToken" to session["refresh_token"].toString(),
            "tokenExpiryDate" to expiry.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")),
            "idToken" to session["id_token"].toString(),
            "expiresIn" to session["expires_in"].toString()
        ))
    }

    /** Runs [block] off the main thread while the main looper delivers the Flutter side's answers. */
    fun <T> withMainLooper(block: suspend () -> T): T {
        // The block runs on the IO dispatcher because it may block until the main thread answers,
        // and this thread must keep that looper running.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // Each pass runs everything queued on the main looper, then sleeps 5 ms instead of
        // spinning.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The result is already complete, so this returns at once or rethrows the block's
        // exception.
        return runBlocking { result.await() }
    }

    override fun close() {
        backend.close()
        // Process-wide state is reset so the next test starts unsynced and without a method
        // channel.
        TimeSyncState.isSynced = false
        MethodChannelHolder.channel = null
    }
}
