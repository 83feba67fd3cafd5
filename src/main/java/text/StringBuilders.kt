/*
 * The given builder is mutated, so it keeps the appended text afterwards.
 */
package text

object StringBuilders {
    /** Appends [text] then [number] to [sb] and returns the whole. */
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, text: String, number: Int): String = sb.append(text).append(number).toString()
}
