/*
 * Turns a 401 into at most one retry with a fresh bearer token.
 */
package interceptor

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import repository.TokenRepository

/**
 * On a 401 asks the token repository again (it refreshes an expired token) and retries once with
 * a token other than the refused one; with none, the 401 goes to the caller.
 */
class TokenAuthenticator(private val tokenRepository: TokenRepository) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // A null token gives up; returning null hands the 401 back.
        val token = runBlocking { tokenRepository.getAccessToken() } ?: return null
        val authorization = "Bearer $token"
        // The same token as the refused one would only be refused again, so it stops.
        if (response.request.header("Authorization") == authorization) return null
        return response.request.newBuilder().header("Authorization", authorization).build()
    }
}
