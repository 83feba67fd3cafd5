/*
 * One buffered tracking payload for a rider, with its retry count, status text and timestamps;
 * sentDate may be null.
 */
package th.co.solbevia.lastmile.domain.entities

data class TrackingEventBufferEntity(
    val id: Int,
    val riderId: String,
    val payload: String,
    val retryCount: Int,
    val status: String,
    val createDate: Long,
    val updateDate: Long,
    val sentDate: Long?,
)
