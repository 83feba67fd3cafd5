/*
 * Holds one mutable flags field that a TokenMatcher writes while matching.
 */
package matching

/** The flags a TokenMatcher sets on the token it matched. */
class MatchState {
    @JvmField
    var flags: Int = 0
}
