/*
 * Pairs the shared status fields with a configuration result that may be null.
 */
package th.co.solbevia.lastmile.data.model.response

data class ConfigResponse(
    override val statusCode: String,
    override val statusMessage: String,
    val result: ConfigResult?
) : BaseResponse()
