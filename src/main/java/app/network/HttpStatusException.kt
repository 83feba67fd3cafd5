package app.network

/** An HTTP answer with a status the caller treats as a failure. */
class HttpStatusException(val statusCode: Int) : Exception("HTTP $statusCode")
