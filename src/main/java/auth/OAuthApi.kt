/*
 * Declares the Retrofit call that posts a form-encoded refresh-token grant to /oauth2/token and
 * returns the raw response for the caller to check.
 */
package auth

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import th.co.solbevia.lastmile.data.model.response.AuthTokenResponse

interface OAuthApi {
    @FormUrlEncoded
    @POST("/oauth2/token")
    suspend fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("refresh_token") refreshToken: String
    ): Response<AuthTokenResponse>
}
