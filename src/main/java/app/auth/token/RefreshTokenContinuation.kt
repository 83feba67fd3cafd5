/*
 * Forwards the response's refresh token, or an empty string when it is null, to the remote data
 * source's refreshToken and returns the result.
 */
package app.auth.token

import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse

class RefreshTokenContinuation(
    private val repository: TokenRepositoryImpl,
    private val response : LocalTokenResponse,
) {
    suspend operator fun invoke(): Any? {
        return repository.remoteDataSource.refreshToken(response.refreshToken.orEmpty())
    }
}
