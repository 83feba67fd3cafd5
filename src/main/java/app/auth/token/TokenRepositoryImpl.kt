/*
 * Supplies access and id tokens to callers. Each of the three lookups first checks TimeSyncState:
 * if a sync happened less than 90,000 ms ago, the token comes from the Flutter side over the
 * method channel. Otherwise the stored token is read on the IO dispatcher and compared against the
 * clock's time. An expired token is renewed through the remote data source and saved back.
 * Failures are handled the same way in every lookup: an AuthException calls clearTokens and a
 * timeout resets the sync flag. Only getAccessToken turns errors into null.
 */
package app.auth.token

import android.util.Log
import auth.AuthRemoteDataSource
import app.localdata.TokenLocalDataSource
import token.TokenStatus
import app.channel.MethodChannelHolder as ChannelHolder
import app.errors.AuthException
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import repository.TokenRepository
import syncstate.TimeSyncState
import th.co.solbevia.lastmile.data.model.response.InvokeTokenResponse
import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse
import timesync.TrueTimeClock

class TokenRepositoryImpl(
    internal val remoteDataSource: AuthRemoteDataSource,
    internal val localDataSource: TokenLocalDataSource,
    private val clock: TrueTimeClock
) : TokenRepository {

    /**
     * Volatile because it is written from callers' threads and from the IO and Main dispatchers.
     * It is set from a valid stored token or a refresh, and cleared by clearTokens.
     */
    @Volatile
    internal var accessToken: String? = null

    /**
     * Starts as INACTIVE. Within this class only clearTokens changes it, always to EXPIRED.
     */
    val mutableTokenStatus = MutableStateFlow(TokenStatus.INACTIVE)

    /**
     * Read-only view of mutableTokenStatus for callers.
     */
    override val tokenStatus: StateFlow<TokenStatus> = mutableTokenStatus

    override suspend fun getAccessToken(): String? {
        try {
            // If the clock throws, the device clock is used instead. Example: with lastSyncTime
            // 1,000,000, a now of 1,050,000 gives 50,000, which takes the Flutter path. A now of
            // 1,100,000 gives 100,000, which falls through to storage.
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

            val tokens = withContext(Dispatchers.IO) { localDataSource.getLocalToken() }
            // No token is stored only when both fields hold their empty values. Then state becomes
            // EXPIRED and the caller gets null.
            if ("" == tokens.accessToken && 0L == tokens.tokenExpiryAt) {
                clearTokens()
                return null
            }
            // There is no fallback here. If the clock throws, the catch below turns the failure
            // into a null result.
            val dataNow = clock.currentTimeMillis()
            Log.i("TokenRepositoryImpl", "TokenRepositoryImpl >> dataNow => $dataNow and tokens.tokenExpiryAt => ${tokens.tokenExpiryAt}")
            // Expiry is inclusive. With tokenExpiryAt 5,000 and dataNow 5,000, the stored token is
            // still returned and cached.
            if (dataNow <= tokens.tokenExpiryAt) {
                accessToken = tokens.accessToken
                return tokens.accessToken
            }

            // Errors that refreshToken rethrows are caught below, so this method never throws them
            // on.
            return refreshToken()
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.getAccessToken >> Error", e)
            // An AuthException signs out and a TimeoutCancellationException stops the Flutter path.
            // Any other error leaves state as it is.
            when (e) {
                is AuthException -> clearTokens()
                is TimeoutCancellationException -> TimeSyncState.isSynced = false
                else -> {}
            }
            // Every failure ends here as null, after any sign-out or sync reset above.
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

            val tokens = withContext(Dispatchers.IO) { localDataSource.getLocalToken() }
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

            // refreshToken returns only the access token, or null when the session cannot be
            // renewed, so the id token is read back from storage, which a remote refresh has just
            // written.
            refreshToken() ?: return null
            return withContext(Dispatchers.IO) { localDataSource.getLocalToken() }.idToken
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.getIdToken >> Error", e)
            when (e) {
                is AuthException -> clearTokens()
                is TimeoutCancellationException -> TimeSyncState.isSynced = false
                else -> {}
            }
            // Unlike getAccessToken, the error reaches the caller after the state changes.
            throw e
        }
    }

    /**
     * Returns null at once when no channel is registered. Otherwise it suspends until
     * TokenResultCallback resumes the continuation.
     */
    private suspend fun getTokenFromFlutter(): InvokeTokenResponse? {
        Log.i("TokenRepositoryImpl", "TokenRepositoryImpl.getTokenFromFlutter() start")
        return ChannelHolder.channel?.let {
            // The engine takes platform messages on the main thread only, and the HTTP
            // interceptors ask for tokens on their own threads.
            withContext(Dispatchers.Main) {
                suspendCancellableCoroutine<InvokeTokenResponse?> { cont ->
                    ChannelHolder.channel?.invokeMethod("getToken", null, TokenResultCallback(this@TokenRepositoryImpl, cont))
                }
            }
        }
    }

    suspend fun refreshToken(): String? {
        try {
            val now = try {
                clock.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }

            // The same 90,000 ms window applies here. Inside it, no remote refresh happens and
            // Flutter's token is returned as-is.
            if (TimeSyncState.isSynced && (now - TimeSyncState.lastSyncTime < 90_000.0)) {
                val tokens = getTokenFromFlutter()
                return tokens?.accessToken
            }

            Log.i("TokenRepositoryImpl", "RefreshToken on Background start")
            val tokens = withContext(Dispatchers.IO) { localDataSource.getLocalToken() }
            // Without a refresh token the session cannot be renewed, so it is treated as signed
            // out.
            if (tokens.refreshToken.isNullOrEmpty()) {
                clearTokens()
                return null
            }
            // The remote call runs on IO. If it throws, nothing is cached or saved.
            val newTokens = withContext(Dispatchers.IO) { remoteDataSource.refreshToken(tokens.refreshToken) }
            // The in-memory token is updated before the save. If saving fails, the cache already
            // holds the new token while the exception is rethrown.
            accessToken = newTokens.accessToken
            // Saving here is what lets getIdToken read the new id token back from storage.
            withContext(Dispatchers.IO) { localDataSource.saveToken(newTokens) }
            Log.i("TokenRepositoryImpl", "RefreshToken on Background Succes")
            return newTokens.accessToken
        } catch (e: Exception) {
            Log.e("TokenRepositoryImpl", "TokenRepositoryImpl.refreshToken >> Error", e)
            when (e) {
                is AuthException -> clearTokens()
                is TimeoutCancellationException -> TimeSyncState.isSynced = false
                else -> {}
            }
            // Rethrown so that getAccessToken and getIdToken apply their own handling.
            throw e
        }
    }

    /**
     * Only memory and status change here. The locally stored tokens are left untouched.
     */
    fun clearTokens() {
        mutableTokenStatus.value = TokenStatus.EXPIRED
        accessToken = null
    }
}
