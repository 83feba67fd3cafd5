/*
 * Codes driving events; value is written as subTypeId in the event maps.
 */
package th.co.solbevia.lastmile.domain.model

enum class DrivingBehaviorType(val value: Int) {
    OVER_SPEED_START(1),
    OVER_SPEED_END(2),
    HARSH_BRAKE(3),
    HARSH_ACCELERATION(4)
}
