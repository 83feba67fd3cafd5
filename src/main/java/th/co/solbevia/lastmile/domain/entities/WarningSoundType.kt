/*
 * Names five warning sound kinds, from NONE through CRITICAL.
 */
package th.co.solbevia.lastmile.domain.entities

enum class WarningSoundType {
    NONE,
    ATTENTION,
    CAUTION,
    DANGER,
    CRITICAL
}
