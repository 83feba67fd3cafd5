/*
 * Checks how the token repository from DataGraph chooses which access and id tokens to hand out.
 * Tokens saved with a future expiry come back unchanged. Expired ones are refreshed against the
 * graph's backend and saved again, and a refused refresh yields null and marks the status EXPIRED.
 * A second path answers getToken from a Dart handler on the deviceInfo channel. While
 * TimeSyncState shows a sync within the last 90 seconds, the repository takes Flutter's tokens,
 * and Flutter error codes come back as specific exceptions.
 */
package app.auth.token

import android.app.Application
import app.channel.MethodChannelHolder
import app.errors.AuthException
import app.errors.InvalidClientException
import app.errors.InvalidRequestException
import app.errors.MqttProtocolException
import app.errors.MqttSessionException
import app.errors.MqttTimeoutException
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartSide
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import syncstate.TimeSyncState
import token.TokenStatus

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRepositoryImplTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own graph, and tearDown
     * closes it; TimeSyncState and MethodChannelHolder are static and do carry over between tests.
     */
    private val graph = DataGraph()
    private val tokens = graph.tokens

    @After
    fun tearDown() = graph.close()

    @Test
    fun validStoredTokensAreReturnedAsStored() = runBlocking {
        val session = graph.backend.signIn("42")
        // The second argument is the expiry offset from now in ms: here one hour ahead, so the
        // tokens are still valid and no refresh happens.
        graph.store(session, 3_600_000)
        assertEquals(session["access_token"], tokens.getAccessToken())
        assertEquals(session["id_token"], tokens.getIdToken())
    }

    @Test
    fun expiredTokenIsRefreshedOverOAuthAndSaved() = runBlocking {
        val session = graph.backend.signIn("42")
        // Expired a minute ago, which makes getAccessToken refresh before answering.
        graph.store(session, -60_000)
        val token = tokens.getAccessToken()
        assertNotEquals(session["access_token"], token)
        assertTrue(graph.backend.isValid(token))
        val stored = graph.tokenLocal.getLocalToken()
        assertEquals(token, stored.accessToken)
        // Saved to expire 15 minutes before the server's hour runs out.
        val margin = stored.tokenExpiryAt - System.currentTimeMillis() - 2_700_000
        assertTrue("expiry off by $margin ms", margin in -5_000..1_000)
    }

    @Test
    fun refusedRefreshSignsOutAndReportsExpired() = runBlocking {
        // The refresh token is one the backend does not know, so the refresh is refused.
        graph.store(mapOf("access_token" to "at-old", "refresh_token" to "rt-unknown", "id_token" to "id", "expires_in" to 3600), -60_000)
        assertNull(tokens.getAccessToken())
        assertEquals(TokenStatus.EXPIRED, tokens.tokenStatus.value)
        // With no refresh token stored, the expired id token is not handed out either.
        graph.store(mapOf("access_token" to "at-old", "refresh_token" to "", "id_token" to "id", "expires_in" to 3600), -60_000)
        assertNull(tokens.getIdToken())
    }

    /**
     * Makes a FlutterEngine whose Dart side answers getToken on the lastMile/deviceInfo channel
     * through [answer], stores the native end of that channel in MethodChannelHolder, and marks
     * time as synced at the graph clock's current time.
     */
    private fun dartAnswersGetToken(answer: (MethodChannel.Result) -> Unit) {
        val engine = FlutterEngine(graph.app)
        MethodChannelHolder.channel = MethodChannel(engine.dartExecutor.binaryMessenger, "lastMile/deviceInfo")
        DartSide(engine).setMethodCallHandler("lastMile/deviceInfo") { call, result ->
            assertEquals("getToken", call.method)
            answer(result)
        }
        TimeSyncState.isSynced = true
        TimeSyncState.lastSyncTime = graph.clock.currentTimeMillis()
    }

    @Test
    fun tokensComeFromFlutterOnlyWhileItReportedInTheLast90s() {
        dartAnswersGetToken { it.success(mapOf("accessToken" to "flutter-at", "idToken" to "flutter-id")) }
        assertEquals("flutter-at", graph.withMainLooper { tokens.getAccessToken() })
        assertEquals("flutter-id", graph.withMainLooper { tokens.getIdToken() })

        // 91 s ago is just past the 90 s window, so the repository stops asking Flutter and falls
        // back to the session stored below.
        TimeSyncState.lastSyncTime -= 91_000
        val session = graph.backend.signIn("42")
        graph.store(session, 3_600_000)
        assertEquals(session["access_token"], graph.withMainLooper { tokens.getAccessToken() })
    }

    @Test
    fun flutterErrorCodesBecomeTheirExceptions() {
        // Each code is paired with the exception expected for it; the exceptions are listed as
        // values, not constructed, so assertSame checks for that exact instance.
        for ((code, expected) in listOf(
            "LAM8000401" to AuthException, "LAM8001132" to InvalidRequestException, "LAM8001133" to InvalidClientException,
            "LAM8001135" to MqttProtocolException, "LAM8001136" to MqttSessionException, "LAM9999999" to MqttTimeoutException
        )) {
            dartAnswersGetToken { it.error(code, "refused", null) }
            // Reset to ACTIVE every round, so an EXPIRED status seen below can only come from this
            // round's code.
            tokens.mutableTokenStatus.value = TokenStatus.ACTIVE
            // runCatching keeps the exception as a value, so the loop goes on to the next code.
            val error = graph.withMainLooper { runCatching { tokens.getIdToken() }.exceptionOrNull() }
            // The code is the assertion message, so a failure names the code that mapped wrongly.
            assertSame(code, expected, error)
            // Only the expired session signs out.
            assertEquals(code, expected == AuthException, tokens.tokenStatus.value == TokenStatus.EXPIRED)
        }
    }
}
