/*
 * Holds the single error string of an OAuth error response.
 */
package th.co.solbevia.lastmile.data.model.response

data class OAuthErrorResponse(
    val error: String
)
