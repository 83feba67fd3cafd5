/*
 * Maps a Gson-parsed token reply onto the app's local token record.
 */
package th.co.solbevia.lastmile.data.model.response

import com.google.gson.annotations.SerializedName

data class AuthTokenResponse(
    @SerializedName("id_token")
    val idToken: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("expires_in")
    val expiresIn: Long,
    @SerializedName("token_type")
    val tokenType: String
) {
    fun toDomain() : LocalTokenResponse {
        // The third argument is expiresIn less 900: with expiresIn 3600 it is 2700. The unchanged
        // expiresIn follows it.
        return LocalTokenResponse(accessToken, refreshToken, expiresIn - 900, expiresIn, idToken)
    }
}
