/*
 * Holds one fetched batch of named config entries and rider statuses, with epoch-millisecond fetch
 * and expiry times. isExpired compares the current time with the end of the expiry day in Bangkok.
 * It reads the time from TrueTimeClock and uses the device clock if that call throws.
 * toSafetyThresholdConfig scans the config list by name and parses each value as a number to build
 * a SafetyThresholdConfig.
 */
package th.co.solbevia.lastmile.domain.entities

import android.util.Log
import timesync.TrueTimeClock
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

data class AppConfigEntry(
    val configs: List<ConfigEntry>,
    val riderStatus: List<RiderStatusEntry>,
    val lastFetchedAt: Long,
    val expiresAt: Long
) {
    /**
     * The expiry is pushed to the end of the Bangkok calendar day that holds expiresAt. So an
     * expiresAt of 09:00 stays valid until 23:59:59.999 that same day, because LocalTime.MAX
     * truncates to ...999 ms in toEpochMilli. Only a strictly later time counts as expired.
     */
    fun isExpired(timeUntil : TrueTimeClock): Boolean {
        val bangkokZone = ZoneId.of("Asia/Bangkok")
        val expiresAtTime = Instant.ofEpochMilli(expiresAt).atZone(bangkokZone)
        val expireDateEndOfDay = expiresAtTime.toLocalDate().atTime(LocalTime.MAX).atZone(bangkokZone)
        val expireMillis = expireDateEndOfDay.toInstant().toEpochMilli()
        val currentTimeMillis = try {
            timeUntil.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("AppConfigEntry", "isExpired failed to get TrueTime, fallback to null", e)
            null
        }
        // The 0 stands in for null only in this log text; the real decision below checks null on
        // its own.
        Log.i("AppConfigEntry","isExpired currentTimeMillis => ${currentTimeMillis}, expireMillis=>${expireMillis}, TimeUntil.currentTimeMillis() > expireMillis => ${(currentTimeMillis ?: 0L) > expireMillis}")
        return if (currentTimeMillis == null) {
            System.currentTimeMillis() > expireMillis
        }else{
            currentTimeMillis > expireMillis
        }
    }

    /**
     * Unknown names are ignored, and a missing name leaves its value at 0. A repeated name
     * overwrites the earlier value, but only until all six names are found. After that the loop
     * stops, so later duplicates are never read.
     */
    fun toSafetyThresholdConfig(): SafetyThresholdConfig {
        // Initialize all values to 0 (default null case)
        var speedLimitKmh = 0.0
        var harshAccelerationThreshold = 0.0
        var harshBrakingThreshold = 0.0
        var harshDetectionDeltaTimeSec = 0.0
        var gpsSpeedSmoothingFactorPercent = 0.0
        var maxCertificateProvisioningDelaySec = 0

        var speedLimitKmhFound = false
        var harshAccelerationThresholdFound = false
        var harshBrakingThresholdFound = false
        var harshDetectionDeltaTimeSecFound = false
        var gpsSpeedSmoothingFactorFound = false
        var maxCertificateProvisioningDelaySecFound = false

        for (config in this.configs) {
            // Non-numeric, NaN and infinite values fall back to 0
            val value = config.configValue.toDoubleOrNull()?.takeIf { !it.isNaN() && !it.isInfinite() } ?: 0.0
            when (config.configName) {
                "speedLimitKmh" -> {
                    speedLimitKmh = value
                    speedLimitKmhFound = true
                }

                "harshAccelerationThreshold" -> {
                    harshAccelerationThreshold = value
                    harshAccelerationThresholdFound = true
                }

                "harshBrakingThreshold" -> {
                    harshBrakingThreshold = value
                    harshBrakingThresholdFound = true
                }

                "harshDetectionDeltaTimeSec" -> {
                    harshDetectionDeltaTimeSec = value
                    harshDetectionDeltaTimeSecFound = true
                }

                "gpsSpeedSmoothingFactorPercent" -> {
                    gpsSpeedSmoothingFactorPercent = value
                    gpsSpeedSmoothingFactorFound = true
                }

                "maxCertificateProvisioningDelaySec" -> {
                    // toInt truncates toward zero, so "30.9" becomes 30.
                    maxCertificateProvisioningDelaySec = value.toInt()
                    maxCertificateProvisioningDelaySecFound = true
                }
            }
            // Break early if all fields have been found
            if (speedLimitKmhFound && harshAccelerationThresholdFound && harshBrakingThresholdFound &&
                harshDetectionDeltaTimeSecFound && gpsSpeedSmoothingFactorFound && maxCertificateProvisioningDelaySecFound) {
                break
            }
        }
        Log.i("AppConfigEntry","speedLimitKmh => $speedLimitKmh, harshAccelerationThreshold=>$harshAccelerationThreshold, harshBrakingThreshold => $harshBrakingThreshold, harshDetectionDeltaTimeSec => $harshDetectionDeltaTimeSec, gpsSpeedSmoothingFactor => $gpsSpeedSmoothingFactorPercent, maxCertificateProvisioningDelaySec => $maxCertificateProvisioningDelaySec")
        return SafetyThresholdConfig(
            speedLimitKmh = speedLimitKmh,
            harshAccelerationThreshold = harshAccelerationThreshold,
            harshBrakingThreshold = harshBrakingThreshold,
            harshDetectionDeltaTimeSec = harshDetectionDeltaTimeSec,
            gpsSpeedSmoothingFactor = gpsSpeedSmoothingFactorPercent,
            maxCertificateProvisioningDelaySec = maxCertificateProvisioningDelaySec
        )
    }
}
