/*
 * Sealed base for driving events, each turning itself into a map.
 */
package th.co.solbevia.lastmile.domain.model

sealed class DrivingBehavior(
    open val type: DrivingBehaviorType,
    open val transactionId: String
) {
    abstract fun toMap(): Map<String, Any>
}
