/* Retrofit's HTTP annotations (retrofit2.http) under their build-obfuscated package c8: the real ones. */
package c8

typealias Body = retrofit2.http.Body
typealias Field = retrofit2.http.Field
typealias FormUrlEncoded = retrofit2.http.FormUrlEncoded
typealias GET = retrofit2.http.GET
typealias POST = retrofit2.http.POST
typealias Path = retrofit2.http.Path
typealias Query = retrofit2.http.Query
