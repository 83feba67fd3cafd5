/*
 * Creates a Retrofit per base URL with the given OkHttp client and Gson conversion, and lets a
 * system property send it to another host.
 */
package network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the Retrofit instances of the API and OAuth hosts (Gson bodies). */
object RetrofitFactory {
    /**
     * The setting `lastmile.<first label of the host>.url` (lastmile.api.url, lastmile.auth.url)
     * replaces the base URL the code names, so a run or a test points it at another server.
     */
    @JvmStatic
    fun create(client: OkHttpClient, baseUrl: String): Retrofit {
        val url = System.getProperty("lastmile.${baseUrl.toHttpUrl().host.substringBefore('.')}.url") ?: baseUrl
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
