package th.co.solbevia.lastmile.data.model.response

import com.google.gson.annotations.SerializedName
import th.co.solbevia.lastmile.domain.entities.RiderStatusEntry

data class RiderStatus(
    @SerializedName("rider_status_id") val riderStatusId: Int,
    @SerializedName("rider_status_name") val riderStatusName: String,
    @SerializedName("is_show") val isShow: String,
    @SerializedName("rider_status_color") val riderStatusColor: String
) {
    /**
     * isShow stays a String in the entry rather than becoming a boolean.
     */
    fun toDomain(): RiderStatusEntry = RiderStatusEntry(
        riderStatusId = riderStatusId,
        riderStatusName = riderStatusName,
        isShow = isShow,
        riderStatusColor = riderStatusColor
    )
}
