/*
 * Holds token data, where only refreshToken may be null and the expiry values are Longs.
 */
package th.co.solbevia.lastmile.data.model.response

data class LocalTokenResponse(
    val accessToken: String,
    val refreshToken: String?,
    val tokenExpiryAt: Long,
    val expiresIn: Long,
    val idToken: String
)
