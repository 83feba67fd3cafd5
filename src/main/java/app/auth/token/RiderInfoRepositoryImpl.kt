/*
 * Fetches rider details through RiderApi and maps them to a domain entry, returning null instead
 * of throwing on any failure.
 */
package app.auth.token

import android.util.Log
import auth.RiderApi
import datasource.PinningDataSource
import java.io.IOException
import retrofit2.HttpException
import th.co.solbevia.lastmile.domain.entities.AppConfigEntry
import th.co.solbevia.lastmile.domain.entities.RiderInfoEntry
import timesync.TrueTimeClock

class RiderInfoRepositoryImpl(
    private val riderApi: RiderApi,
    pinningDataSource: PinningDataSource,
    private val riderMapper: TrueTimeClock
) {

    suspend fun fetchRider(appEntry: AppConfigEntry, accessToken: String): RiderInfoEntry? {
        return try {
            val response = riderApi.getRiderInfo(accessToken, "riderId")
            // Three checks run in order, each returning null: HTTP status, a missing body, then
            // the business status code.
            if (!response.isSuccessful) {
                Log.e(TAG, "getUserInfoBackground() HTTP error: ${response.code()}")
                return null
            }

            val body = response.body()
            if (body == null) {
                Log.e(TAG, "getUserInfoBackground() Empty body")
                return null
            }

            // Only the exact string "0000" counts as success; any other code, including null, is
            // logged with its message.
            if (body.statusCode != "0000") {
                Log.e(TAG, "getUserInfoBackground() Business error: code=${body.statusCode}, message=${body.statusMessage}")
                return null
            }

            // A null result gives null; otherwise the entry is built with the app config's rider
            // status and the clock object.
            body.result?.toDomain(appEntry.riderStatus, riderMapper)
        } catch (e: HttpException) {
            Log.e(TAG, "getUserInfoBackground() HTTP exception", e)
            null
        } catch (e: IOException) {
            Log.e(TAG, "getUserInfoBackground() Network error", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "getUserInfoBackground() Unexpected error", e)
            null
        }
    }

    companion object {
        private const val TAG = "RiderInfoRepositoryImpl"
    }
}
