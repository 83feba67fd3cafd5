/*
 * A matcher is handed the token bounds start to end and a MatchState it may update.
 */
package matching

/**
 * Looks at a token of a text; [matchesToken] says whether to go on looking, [getResult] what it found.
 */
interface TokenMatcher {
    fun matchesToken(charSequence: CharSequence, start: Int, end: Int, state: MatchState): Boolean

    fun getResult(): Any?
}
