/*
 * One rider status row; isShow and color stay raw strings.
 */
package th.co.solbevia.lastmile.domain.entities

data class RiderStatusEntry(
    val riderStatusId: Int,
    val riderStatusName: String,
    val isShow: String,
    val riderStatusColor: String
)
