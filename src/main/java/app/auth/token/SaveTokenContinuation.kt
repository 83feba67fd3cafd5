/*
 * Saves the given token response through the repository's local data source when invoked.
 */
package app.auth.token

import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse

class SaveTokenContinuation(
    private val repository: TokenRepositoryImpl,
    private val response : LocalTokenResponse,

    ) {
    suspend operator fun invoke() {
        repository.localDataSource.saveToken(response)
    }
}
