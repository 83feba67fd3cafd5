/*
 * Bridges a MethodChannel reply to a coroutine suspended waiting for tokens. A successful reply
 * must be a map holding string idToken and accessToken values; the access token is stored on the
 * repository and the pair resumes the continuation. An error reply resumes it with an exception
 * chosen by error code, and a missing handler resumes it with a plain exception.
 */
package app.auth.token

import android.util.Log
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import th.co.solbevia.lastmile.data.model.response.InvokeTokenResponse
import app.errors.AuthException
import app.errors.InvalidClientException
import app.errors.InvalidRequestException
import app.errors.MqttProtocolException
import app.errors.MqttSessionException
import app.errors.MqttTimeoutException

class TokenResultCallback(
    private val tokenRepository: TokenRepositoryImpl,
    private val continuation: CancellableContinuation<InvokeTokenResponse>
) : MethodChannel.Result {
    override fun success(result: Any?) {
        try {
            // A wrong result type or a missing or non-string key throws inside the try, so the
            // catch resumes the continuation with that exception instead of leaving it suspended.
            val map = result as? Map<*, *> ?: throw Exception("Invalid result type")
            val idToken = map["idToken"] as? String ?: throw IllegalStateException("idToken missing")
            val accessToken = map["accessToken"] as? String ?: throw IllegalStateException("accessToken missing")

            val token = InvokeTokenResponse(accessToken, idToken)
            // The token is stored before resuming, so code that runs after the waiting coroutine
            // resumes already finds it on the repository.
            tokenRepository.accessToken = token.accessToken
            // The null argument means no extra action runs if the continuation was cancelled.
            continuation.resume(token, null)
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.getTokenFromFlutter.success >> Error", e)
            continuation.resumeWithException(e)
        }
    }

    override fun error(code: String, errorMessage: String?, errorDetails: Any?) {
        Log.e(
            "TokenRepositoryImpl",
            "TokenRepositoryImpl.getTokenFromFlutter.error >> Error  code:$code, message:$errorMessage, details:$errorDetails"
        )
        // Codes map to exceptions as follows: "LAM8000401" to AuthException, "LAM8001132" to
        // InvalidRequestException, "LAM8001133" to InvalidClientException, "LAM8001135" to
        // MqttProtocolException, and "LAM8001136" to MqttSessionException. Any other code, for
        // example "LAM9999999", falls to MqttTimeoutException.
        when (code) {
            "LAM8000401" -> {
                Log.e("AuthRemoteDataSource", "getTokenFromFlutter.error => token หมดอายุ")
                continuation.resumeWithException(AuthException)
            }

            "LAM8001132" -> {
                Log.e("TokenRepositoryImpl", "getTokenFromFlutter.error => ข้อมูลส่งไปเรียกขอ cognito ไม่ถูกต้อง")
                continuation.resumeWithException(InvalidRequestException)
            }

            "LAM8001133" -> {
                Log.e("AuthRemoteDataSource", "getTokenFromFlutter.error => Client ID หรือ Client Secret ไม่ถูกต้อง")
                continuation.resumeWithException(InvalidClientException)
            }

            "LAM8001135" -> {
                Log.e("AuthRemoteDataSource", "getTokenFromFlutter.error => Client ไม่ได้รับอนุญาต")
                continuation.resumeWithException(MqttProtocolException)
            }

            "LAM8001136" -> {
                Log.e("AuthRemoteDataSource", "getTokenFromFlutter.error => Grant Type ไม่ถูกต้อง")
                continuation.resumeWithException(MqttSessionException)
            }

            else -> {
                Log.e("AuthRemoteDataSource", "getTokenFromFlutter.error => เกิดข้อผิดพลาดที่ไม่ทราบสาเหตุ")
                continuation.resumeWithException(MqttTimeoutException)
            }
        }
    }

    override fun notImplemented() {
        // Reached when no handler answers the method call; the waiting coroutine resumes with a
        // generic exception.
        continuation.resumeWithException(Exception("Not implemented"))
    }
}
