package app.auth.token

import android.util.Log
import auth.RiderApi
import retrofit2.HttpException
import th.co.solbevia.lastmile.data.model.response.ConfigResult
import th.co.solbevia.lastmile.domain.entities.AppConfigEntry
import timesync.TrueTimeClock
import java.io.IOException

class ConfigRepositoryImpl(
    private val apiService: RiderApi,
    private val mapper: TrueTimeClock
) {
    // region Config
    suspend fun getAppConfig(): AppConfigEntry? {
        // Null comes back for an empty body, a statusCode other than "0000", a null result, a
        // non-2xx status or any exception. The HttpException and IOException handlers come before
        // the general one only to log a more precise message.
        return try {
            val response = apiService.getConfig("mobile")
            if (response.isSuccessful) {
                val wrapper = response.body()
                if (wrapper == null) {
                    Log.e(TAG, "getAppConfig() Empty body")
                    return null
                }

                // Check basic status code
                if (wrapper.statusCode != "0000") {
                    Log.e(TAG, "getAppConfig() Business error: code=${wrapper.statusCode}, message=${wrapper.statusMessage}")
                    return null
                }
                
                Log.i(TAG, "getAppConfig() result => ${wrapper.result}")
                val configResponse: ConfigResult? = wrapper.result
                configResponse?.toDomain(mapper)
            } else {
                Log.e(TAG, "getAppConfig() HTTP error: ${response.code()}")
                null
            }
        } catch (e: HttpException) {
            Log.e(TAG, "getAppConfig() HTTP exception", e)
            null
        } catch (e: IOException) {
            Log.e(TAG, "getAppConfig() Network error", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "getAppConfig() Unexpected error", e)
            null
        }
    }

    // endregion

    companion object {
        private const val TAG = "ConfigRepositoryImpl"
    }
}
