/*
 * Body for a token refresh, where Gson maps the Kotlin property names to snake_case keys such as
 * grant_type.
 */
package th.co.solbevia.lastmile.data.model.request

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("grant_type")
    val grantType: String,
    @SerializedName("client_id")
    val clientId: String,
    @SerializedName("refresh_token")
    val refreshToken: String
)
