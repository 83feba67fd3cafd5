/*
 * Pairs the shared status fields with a device certificate result that may be null.
 */
package th.co.solbevia.lastmile.data.model.response

data class DeviceCertificateResponse(
    override val statusCode: String,
    override val statusMessage: String,
    val result: DeviceCertificate?
) : BaseResponse()
