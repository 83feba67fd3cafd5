package auth

import a8.Response
import c8.Body
import c8.GET
import c8.POST
import c8.Path
import c8.Query
import th.co.solbevia.lastmile.data.model.request.DeviceCertificateRequest
import th.co.solbevia.lastmile.data.model.response.ConfigResponse
import th.co.solbevia.lastmile.data.model.response.DeviceCertificateResponse
import th.co.solbevia.lastmile.data.model.response.RiderResponse

interface RiderApi {

    /**
     * riderId fills the {riderId} path segment; riderIdType is sent as a query parameter next to
     * it.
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

    /**
     * The service name goes in the query string, so one endpoint serves config for several
     * services.
     */
    @GET("account/config")
    suspend fun getConfig(
        @Query("service") service: String
    ): Response<ConfigResponse>

}
