/* Kotlin's StringsKt under the build-obfuscated name N6.o_2: N = String.replace(oldChar, newChar). */
package N6

object o_2 {
    @JvmStatic fun N(text: String, oldChar: Char, newChar: Char): String = text.replace(oldChar, newChar)
}
