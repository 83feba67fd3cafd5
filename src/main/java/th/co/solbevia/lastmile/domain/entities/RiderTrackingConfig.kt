/*
 * Holds a rider's id, current status and the safety thresholds that go with them, and lets the
 * holder pass between Android components as a Parcel. instantFromRiderInfoBgEntry swaps in a fresh
 * status while keeping everything else. toSafetyThresholdConfig strips the rider fields to leave
 * only the thresholds. writeToParcel and Creator must handle the same fields in the same order,
 * because a Parcel is read back by position only.
 */
package th.co.solbevia.lastmile.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class RiderTrackingConfig(
    val riderId: String,
    val riderStatusId: String,
    val riderStatusName: String,

    val speedLimitKmh: Double,
    val harshAccelerationThreshold: Double,
    val harshBrakingThreshold: Double,
    val harshDetectionDeltaTimeSec: Double,
    val gpsSpeedSmoothingFactor: Double,
    val maxCertificateProvisioningDelaySec: Int
): Parcelable {

    /**
     * Builds a new instance instead of changing this one. Status id and name come from riderInfo,
     * with statusId stored in its string form; rider id and all six thresholds are copied from
     * this instance.
     */
    fun instantFromRiderInfoBgEntry(riderInfo: RiderInfoEntry): RiderTrackingConfig {
        return RiderTrackingConfig(
            riderId = this.riderId,
            riderStatusId = riderInfo.statusId.toString(),
            riderStatusName = riderInfo.statusName,

            speedLimitKmh = this.speedLimitKmh,
            harshAccelerationThreshold = this.harshAccelerationThreshold,
            harshBrakingThreshold = this.harshBrakingThreshold,
            harshDetectionDeltaTimeSec = this.harshDetectionDeltaTimeSec,
            gpsSpeedSmoothingFactor = this.gpsSpeedSmoothingFactor,
            maxCertificateProvisioningDelaySec = this.maxCertificateProvisioningDelaySec,
        )
    }

    /**
     * Copies the six threshold fields unchanged and drops the rider id and status.
     */
    fun toSafetyThresholdConfig(): SafetyThresholdConfig {
        return SafetyThresholdConfig(
            speedLimitKmh = speedLimitKmh,
            harshAccelerationThreshold = harshAccelerationThreshold,
            harshBrakingThreshold = harshBrakingThreshold,
            harshDetectionDeltaTimeSec = harshDetectionDeltaTimeSec,
            gpsSpeedSmoothingFactor = gpsSpeedSmoothingFactor,
            maxCertificateProvisioningDelaySec = maxCertificateProvisioningDelaySec
        )
    }

    /**
     * Writes the fields in constructor order so that createFromParcel can read them back by
     * position. Adding or reordering a field means changing both methods together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(riderId)
        dest.writeString(riderStatusId)
        dest.writeString(riderStatusName)
        dest.writeDouble(speedLimitKmh)
        dest.writeDouble(harshAccelerationThreshold)
        dest.writeDouble(harshBrakingThreshold)
        dest.writeDouble(harshDetectionDeltaTimeSec)
        dest.writeDouble(gpsSpeedSmoothingFactor)
        dest.writeInt(maxCertificateProvisioningDelaySec)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each readString()!! throws if its slot holds null. writeToParcel only ever writes the three
     * non-null strings, so a parcel it produced reads back intact.
     */
    class Creator : Parcelable.Creator<RiderTrackingConfig> {
        override fun createFromParcel(parcel: Parcel): RiderTrackingConfig {
            return RiderTrackingConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RiderTrackingConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RiderTrackingConfig> = Creator()
    }
}
