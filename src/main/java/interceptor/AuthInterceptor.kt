/*
 * A RequestInterceptor that attaches the bearer token, blocking the calling thread while the token
 * is read.
 */
package interceptor

import kotlinx.coroutines.runBlocking
import okhttp3.Request
import repository.TokenRepository

/**
 * Adds `Authorization: Bearer <access token>` from the token repository. Without a repository (the
 * OAuth client, which the repository itself is built on) or without a token the request is sent as is.
 */
class AuthInterceptor(private val tokenRepository: TokenRepository? = null) : RequestInterceptor {
    override fun intercept(request: Request): Request {
        // runBlocking holds the OkHttp thread until getAccessToken returns.
        val token = tokenRepository?.let { runBlocking { it.getAccessToken() } } ?: return request
        // header() replaces any Authorization value already set.
        return request.newBuilder().header("Authorization", "Bearer $token").build()
    }
}
