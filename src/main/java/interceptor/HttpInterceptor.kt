/*
 * Runs the request through each RequestInterceptor, then proceeds, timing the exchange when
 * logging is on.
 */
package interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The OkHttp interceptor the clients are built with: applies each RequestInterceptor in order to
 * the request. The one made without interceptors logs each exchange (method, URL, status, time).
 */
class HttpInterceptor(private val interceptors: List<RequestInterceptor>, private val logging: Boolean = false) : Interceptor {
    constructor() : this(emptyList(), true)

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        for (interceptor in interceptors) {
            // Each interceptor receives the request the previous one returned, so list order
            // decides which change wins.
            request = interceptor.intercept(request)
        }
        if (!logging) return chain.proceed(request)
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Nanoseconds divided by 1,000,000 give whole milliseconds: 2,500,000 ns logs 2 ms.
        Log.i("Http", "${request.method} ${request.url} -> ${response.code} (${(System.nanoTime() - start) / 1_000_000} ms)")
        return response
    }
}
