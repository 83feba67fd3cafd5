/* Kotlin's listOf(element) under the build-obfuscated name s3.a_2.u. */
package s3

object a_2 {
    @JvmStatic fun <T> u(element: T): List<T> = listOf(element)
}
