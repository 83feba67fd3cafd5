package th.co.solbevia.lastmile.data.model.response

sealed class MethodChannelResponse {
    /**
     * toMap keeps the result key even when result is null, mapping it to null.
     */
    data class Success(
        val statusCode: String,
        val statusMessage: String,
        val result: Map<String, Any>?
    ) : MethodChannelResponse() {
        /**
         * Converts this response into a map of its status code, status message and result.
         */
        fun toMap(): Map<String, Any?> =
            mapOf(
                "statusCode" to statusCode,
                "statusMessage" to statusMessage,
                "result" to result
            )
    }

    /**
     * Error has no toMap; errorDetail may be of any type, or null.
     */
    data class Error(
        val statusCode: String,
        val statusMessage: String,
        val errorDetail: Any?
    ) : MethodChannelResponse()
}
