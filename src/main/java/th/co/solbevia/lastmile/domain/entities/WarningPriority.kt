/*
 * Ranks warnings by number, from CRITICAL as 1 to LOW as 4.
 */
package th.co.solbevia.lastmile.domain.entities

enum class WarningPriority(val value: Int) {
    CRITICAL(1),
    HIGH(2),
    MEDIUM(3),
    LOW(4)
}
