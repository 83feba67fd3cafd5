/*
 * Defines three tracking states with no attached values or behavior.
 */
package th.co.solbevia.lastmile.domain.model

enum class TrackingStatus {
    TRACKING,
    STOPPING,
    STOPED
}
