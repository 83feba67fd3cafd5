/*
 * Models the over-speed-start driving behavior with a speed limit, flattened into a map for
 * sending.
 */
package th.co.solbevia.lastmile.domain.model

data class OverSpeedStart(
  override val transactionId: String,
  val limit: Double
) : DrivingBehavior(DrivingBehaviorType.OVER_SPEED_START, transactionId) {
  override fun toMap(): Map<String, Any> {
    // type is inherited from DrivingBehavior and is sent as subTypeId.
    val integer = type.value
    return mapOf(
      Pair("transactionId", transactionId),
      Pair("subTypeId", integer),
      Pair("limit", limit)
    )
  }

}
