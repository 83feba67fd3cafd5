/* OkHttpClient(builder) under its build-obfuscated name Z6.B_2: the real client built from Z6.A_2's settings. */
package Z6

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

fun B_2(builder: A_2): OkHttpClient = OkHttpClient.Builder().apply {
    builder.c.forEach { addInterceptor(it) }
    authenticator(builder.g)
    certificatePinner(builder.q)
    connectTimeout(builder.r.toLong(), TimeUnit.MILLISECONDS)
    readTimeout(builder.s.toLong(), TimeUnit.MILLISECONDS)
    writeTimeout(builder.t.toLong(), TimeUnit.MILLISECONDS)
}.build()
