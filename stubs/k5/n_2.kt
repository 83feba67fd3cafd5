/* Kotlin's ArraysKt under the build-obfuscated name k5.n_2: L = asList (listOf(vararg)). */
package k5

object n_2 {
    @JvmStatic fun <T> L(array: Array<out T>): List<T> = array.asList()
}
