/*
 * Returns the owner's local-data-source token; the scope argument is unused.
 */
package app.auth.token

import kotlinx.coroutines.CoroutineScope

internal class SourceSyncCoroutine(
    private val owner: TokenRepositoryImpl
) {
    suspend operator fun invoke(scope: CoroutineScope) = owner.localDataSource.getLocalToken()
}
