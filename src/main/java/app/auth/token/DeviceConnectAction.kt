/*
 * Reads the access token from the locally stored token through the repository's local data source
 * and returns it as a nullable string.
 */
package app.auth.token

import app.auth.token.TokenRepositoryImpl
import kotlinx.coroutines.coroutineScope

class DeviceConnectAction (
        private val dataSource: TokenRepositoryImpl
) {
    suspend fun perform(): String? {
        val token = coroutineScope { dataSource.localDataSource.getLocalToken().accessToken }
        return token
    }
}
