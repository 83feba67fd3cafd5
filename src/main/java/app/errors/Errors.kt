package app.errors

// Failures of the token refresh (OAuth error codes, or the Flutter side's LAM codes) and of the MQTT
// session. The Mqtt* names are kept as the callers spell them; see AuthRemoteDataSource for which
// OAuth error each one stands for.

/** invalid_grant / LAM8000401: the session can no longer be renewed. */
object AuthException : Exception("Token expired or refused")

/** invalid_client / LAM8001133. */
object InvalidClientException : Exception("Invalid client")

/** invalid_request / LAM8001132. */
object InvalidRequestException : Exception("Invalid token request")

/** A successful response without a body. */
object MissingBodyException : Exception("Response body missing")

/** unauthorized_client / LAM8001135. */
object MqttProtocolException : Exception("Client not authorized")

/** unsupported_grant_type / LAM8001136. */
object MqttSessionException : Exception("Unsupported grant type")

/** Any other failure of the token request. */
object MqttTimeoutException : Exception("Token request failed")

/** The MQTT link lost with no network after a first connect; the connect loop waits for the network's return. */
class NetworkLostException(message: String?, cause: Throwable?) : Exception(message, cause)

/** The connect loop's name for [NetworkLostException]. */
typealias MqttConnectionLostException = NetworkLostException
