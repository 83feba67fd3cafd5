/*
 * A single rewrite step; implementations return the request the next step receives.
 */
package interceptor

import okhttp3.Request

/** One change to an outgoing request; HttpInterceptor applies a list of them on an OkHttp client. */
interface RequestInterceptor {
    fun intercept(request: Request): Request
}
