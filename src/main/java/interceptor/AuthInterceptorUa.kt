/*
 * Sets the User-Agent on each request, replacing any already present.
 */
package interceptor

import android.os.Build
import okhttp3.Request

/** Names the app and the device in the User-Agent header. */
class AuthInterceptorUa : RequestInterceptor {
    /**
     * The version is the Android release, not the app's version.
     */
    override fun intercept(request: Request): Request =
        request.newBuilder()
            .header("User-Agent", "LastMile-Android/${Build.VERSION.RELEASE} (${Build.MANUFACTURER} ${Build.MODEL})")
            .build()
}
