/*
 * Response envelope whose rider result is nullable, so callers must check it.
 */
package th.co.solbevia.lastmile.data.model.response

data class RiderResponse(
    override val statusCode: String,
    override val statusMessage: String,
    val result: Rider?
): BaseResponse()
