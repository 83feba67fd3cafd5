/* Retrofit's Response and HttpException under their build-obfuscated names a8.Response and a8.q_2: the real classes. */
package a8

typealias Response<T> = retrofit2.Response<T>

typealias q_2 = retrofit2.HttpException
