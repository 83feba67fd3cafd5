/*
 * The session states that TokenRepository.tokenStatus publishes.
 */
package token

/** ACTIVE while tracking runs, INACTIVE when stopped, EXPIRED once the session cannot be renewed. */
enum class TokenStatus {
    ACTIVE,
    EXPIRED,
    INACTIVE
}
