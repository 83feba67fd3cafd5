/*
 * okhttp3.OkHttpClient.Builder under its build-obfuscated name Z6.A_2, with the fields ComponentProvider
 * sets (c interceptors, g authenticator, q certificate pinner, r/s/t connect/read/write timeout in ms),
 * at OkHttp's defaults; Z6.B_2 builds the real client from it.
 */
package Z6

import okhttp3.Authenticator
import okhttp3.CertificatePinner
import okhttp3.Interceptor

class A_2 {
    @JvmField val c: MutableList<Interceptor> = mutableListOf()
    @JvmField var g: Authenticator = Authenticator.NONE
    @JvmField var q: CertificatePinner = CertificatePinner.DEFAULT
    @JvmField var r: Int = 10_000
    @JvmField var s: Int = 10_000
    @JvmField var t: Int = 10_000
}
