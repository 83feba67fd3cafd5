/*
 * Gives access to the session's tokens and a flow of its TokenStatus; fetchAccessToken falls back
 * to getAccessToken.
 */
package repository

import kotlinx.coroutines.flow.StateFlow
import token.TokenStatus

interface TokenRepository {
    val tokenStatus: StateFlow<TokenStatus>

    suspend fun getAccessToken(): String?

    suspend fun getIdToken(): String?

    suspend fun fetchAccessToken(): String? = getAccessToken()
}
