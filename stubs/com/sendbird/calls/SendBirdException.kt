// Stand-in for the calls SDK's com.sendbird.calls.SendBirdException (a hosted calling service,
// not rebuilt): an error with a numeric code; the stand-in's messages are its own.
package com.sendbird.calls

/**
 * Codes without an entry in messages, such as INVALID_PARAMETER (1800110), get the text
 * "SendBirdCall error 1800110" from getSendBirdException(code).
 */
class SendBirdException(message: String?, val code: Int) : Exception(message) {
    companion object {
        const val NOT_INITIALIZED = 1800100
        const val DIAL_MYSELF = 1800101
        const val INVALID_PARAMETER = 1800110
        const val NOT_CONNECTED = 1800200
        const val NOT_AUTHENTICATED = 1800303
        const val CALL_ENDED = 1800609

        private val messages = mapOf(
            NOT_INITIALIZED to "SendBirdCall is not initialized",
            DIAL_MYSELF to "A user cannot dial itself",
            NOT_CONNECTED to "No connection to the calling service",
            NOT_AUTHENTICATED to "No user is authenticated",
            CALL_ENDED to "The call has ended"
        )

        @JvmStatic
        fun getSendBirdException(code: Int): SendBirdException =
            SendBirdException(messages[code] ?: "SendBirdCall error $code", code)

        /** The error for an invalid or missing parameter named [parameter]. */
        @JvmStatic
        fun getSendBirdException(parameter: String): SendBirdException =
            SendBirdException("Invalid parameter: $parameter", INVALID_PARAMETER)
    }
}
