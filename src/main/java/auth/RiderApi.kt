/*
 * Declares the Retrofit endpoints for rider accounts: reading a rider, registering a device
 * certificate and fetching configuration for a service.
 */
package auth

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import th.co.solbevia.lastmile.data.model.request.DeviceCertificateRequest
import th.co.solbevia.lastmile.data.model.response.ConfigResponse
import th.co.solbevia.lastmile.data.model.response.DeviceCertificateResponse
import th.co.solbevia.lastmile.data.model.response.RiderResponse

interface RiderApi {

    /**
     * riderId fills the path segment and riderIdType is sent as a query parameter; the raw
     * Response lets callers check the status themselves.
     */
    @GET("account/riders/{riderId}")
    suspend fun getRiderInfo(
        @Path("riderId") riderId: String,
        @Query("riderIdType") riderIdType: String
    ): Response<RiderResponse>

    @POST("account/riders/device-certificate")
    suspend fun registerDeviceCertificate(
        @Body request: DeviceCertificateRequest
    ): Response<DeviceCertificateResponse>

    @GET("account/config")
    suspend fun getConfig(
        @Query("service") service: String
    ): Response<ConfigResponse>

}
