/*
 * Declares the status code and message that wrapped API responses expose.
 */
package th.co.solbevia.lastmile.data.model.response

abstract class BaseResponse {
    abstract val statusCode: String
    abstract val statusMessage: String
}
