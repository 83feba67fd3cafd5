/*
 * Holds an access token and ID token, both non-null strings.
 */
package th.co.solbevia.lastmile.data.model.response

data class InvokeTokenResponse(
    val accessToken: String,
    val idToken: String
)
