/*
 * Kotlin's Result.box-impl, which compiled continuations call and Java cannot name: wraps the raw
 * value a suspend function returning Result gives back into its Result box.
 */
package p5

object ResultBox {
    @JvmStatic
    fun box(value: Any?): Any = Result.success(value)
}
