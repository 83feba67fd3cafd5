package app.auth.token

import android.util.Log
import auth.AuthRemoteDataSource
import app.localdata.TokenLocalDataSource
import authstate.TokenState
import bridge.ChannelHolder
import exception.AuthException
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import P6.r0_2
import repository.TokenRepository
import syncstate.TimeSyncState
import th.co.solbevia.lastmile.data.model.response.InvokeTokenResponse
import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse
import timesync.TrueTimeClock

class TokenRepositoryImpl(
    private val remoteDataSource: AuthRemoteDataSource,
    private val localDataSource: TokenLocalDataSource,
    private val clock: TrueTimeClock
) : TokenRepository {

    @Volatile
    private var accessToken: String? = null

    private val tokenState = MutableStateFlow(TokenState.Idle)

    private val tokenStateFlow: StateFlow<TokenState> = tokenState

    override suspend fun getAccessToken(): String? {
        try {
            // If the synced clock throws, the device clock is used so the window check can still
            // run.
            val now = try {
                clock.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }

            // Within 90 seconds of the last sync the tokens are taken from the Flutter side
            if (TimeSyncState.isSynced && (now - TimeSyncState.lastSyncTime < 90_000.0)) {
                val tokens = getTokenFromFlutter()
                return tokens?.accessToken
            }

            val tokens = withContext(Dispatchers.IO) { localDataSource.getTokensFromStorage() }
            // No token is stored only when both fields hold their empty values. Then state becomes
            // Unauthenticated and the caller gets null.
            if ("" == tokens.accessToken && 0L == tokens.tokenExpiryAt) {
                clearTokens()
                return null
            }
            // There is no device-clock fallback here. If the synced clock throws, the catch below
            // handles it.
            val dataNow = clock.currentTimeMillis()
            Log.i("TokenRepositoryImpl", "TokenRepositoryImpl >> dataNow => $dataNow and tokens.tokenExpiryAt => ${tokens.tokenExpiryAt}")
            // The expiry is inclusive, so a token is still returned in the exact millisecond it
            // expires.
            if (dataNow <= tokens.tokenExpiryAt) {
                accessToken = tokens.accessToken
                return tokens.accessToken
            }

            return refreshToken()
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.getAccessToken >> Error", e)
            // An AuthException signs out and an r0_2 stops the Flutter path. Any other error
            // leaves state as it is.
            when (e) {
                is AuthException -> clearTokens()
                is r0_2 -> TimeSyncState.isSynced = false
                else -> {}
            }
            // Unlike getIdToken, every failure here becomes null instead of being rethrown.
            return null
        }
    }

    override suspend fun getIdToken(): String? {
        try {
            val now = try {
                clock.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }

            if (TimeSyncState.isSynced && (now - TimeSyncState.lastSyncTime < 90_000.0)) {
                val tokens = getTokenFromFlutter()
                return tokens?.idToken
            }

            val tokens = withContext(Dispatchers.IO) { localDataSource.getTokensFromStorage() }
            if ("" == tokens.accessToken && 0L == tokens.tokenExpiryAt) {
                clearTokens()
                return null
            }

            val dataNow = clock.currentTimeMillis()
            Log.i("TokenRepositoryImpl", "TokenRepositoryImpl >> dataNow => $dataNow and tokens.tokenExpiryAt => ${tokens.tokenExpiryAt}")
            if (dataNow <= tokens.tokenExpiryAt) {
                accessToken = tokens.accessToken
                return tokens.idToken
            }

            refreshToken()
            // refreshToken returns only the access token, so the id token is read back from
            // storage, which a remote refresh has just written.
            return withContext(Dispatchers.IO) { localDataSource.getTokensFromStorage() }.idToken
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.getIdToken >> Error", e)
            when (e) {
                is AuthException -> clearTokens()
                is r0_2 -> TimeSyncState.isSynced = false
                else -> {}
            }
            throw e
        }
    }

    private suspend fun getTokenFromFlutter(): InvokeTokenResponse? {
        Log.i("TokenRepositoryImpl", "TokenRepositoryImpl.getTokenFromFlutter() start")
        // With no channel this returns null without asking Flutter.
        return ChannelHolder.channel?.let {
            suspendCancellableCoroutine<InvokeTokenResponse?> { cont ->
                ChannelHolder.channel?.invokeMethod("getToken", null, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        try {
                            if (result == null) {
                                cont.resume(null)
                            } else if (result is Map<*, *>) {
                                val response = InvokeTokenResponse(
                                    isSuccess = result["isSuccess"] as Boolean? ?: false,
                                    accessToken = result["accessToken"] as String?,
                                    tokenType = result["tokenType"] as String?,
                                    idToken = result["idToken"] as String?,
                                    expireTime = (result["expireTime"] as? Number)?.toLong(),
                                    error = result["error"] as String?
                                )
                                // A non-null error fails the call even if tokens came back with
                                // it.
                                if (response.error != null) {
                                    cont.resumeWithException(Exception(response.error))
                                } else {
                                    cont.resume(response)
                                }
                            } else {
                                cont.resumeWithException(Exception("Unexpected response type from Flutter"))
                            }
                        } catch (e: Exception) {
                            cont.resumeWithException(e)
                        }
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        cont.resumeWithException(Exception(message))
                    }

                    override fun notImplemented() {
                        cont.resumeWithException(Exception("Not implement"))
                    }
                })
            }
        }
    }

    private suspend fun refreshToken(): String? {
        try {
            val now = try {
                clock.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }

            if (TimeSyncState.isSynced && (now - TimeSyncState.lastSyncTime < 90_000.0)) {
                val tokens = getTokenFromFlutter()
                return tokens?.accessToken
            }

            Log.i("TokenRepositoryImpl", "RefreshToken on Background start")
            val tokens = withContext(Dispatchers.IO) { localDataSource.getTokensFromStorage() }
            // With no refresh token the session cannot be renewed, so the user is signed out.
            if (tokens.refreshToken.isNullOrEmpty()) {
                clearTokens()
                return null
            }
            val newTokens = withContext(Dispatchers.IO) { remoteDataSource.refreshToken(tokens.refreshToken) }
            // The in-memory token is set before the save. If saving throws, the error still
            // propagates to the caller.
            accessToken = newTokens.accessToken
            withContext(Dispatchers.IO) { localDataSource.saveTokensToStorage(newTokens) }
            Log.i("TokenRepositoryImpl", "RefreshToken on Background Succes")
            return newTokens.accessToken
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.refreshToken >> Error", e)
            when (e) {
                is AuthException -> clearTokens()
                is r0_2 -> TimeSyncState.isSynced = false
                else -> {}
            }
            throw e
        }
    }

    /**
     * Only the in-memory token and the state are reset. Stored tokens are left untouched.
     */
    fun clearTokens() {
        tokenState.value = TokenState.Unauthenticated
        accessToken = null
    }
}
