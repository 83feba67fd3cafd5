/*
 * Turns raw Android location fixes into filtered, speed-corrected points and driving-behaviour
 * results. Each fix goes through process2 (or its alias process), which first calls
 * filterLocation. That step drops invalid or jumping fixes, pins the previous position when the
 * rider seems stationary or the speed can't be trusted, and otherwise corrects and blends the
 * speed and stores the fix as lastLocation. process2 then uses that speed to run an over-speed
 * session and a sliding window that yields harsh braking and acceleration events, and reports
 * results through the suspend callback. State carries over from one fix to the next, so call order
 * matters, and reset clears it all for a new session.
 */
package tracking2

import android.location.Location
import android.os.SystemClock
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import locationutils.copyWithSpeed
import locationutils.toMap
import speedutils.roundSpeed
import timesync.ClientIdGenerator
import timesync.OverSpeedTimer
import timesync.TrueTimeClock
import trackingutils.pickReference
import trackingutils.toLogEntry
import util.LocationUtils
import th.co.solbevia.lastmile.data.model.response.DrivingMetricsResponse
import th.co.solbevia.lastmile.data.model.response.LocationTrackingResult
import th.co.solbevia.lastmile.domain.entities.SafetyThresholdConfig
import th.co.solbevia.lastmile.domain.model.DrivingBehavior
import th.co.solbevia.lastmile.domain.model.DrivingBehaviorType
import th.co.solbevia.lastmile.domain.model.HarshAcceleration
import th.co.solbevia.lastmile.domain.model.OverSpeedEnd
import th.co.solbevia.lastmile.domain.model.OverSpeedStart
import th.co.solbevia.lastmile.domain.model.TrackingInfo
import th.co.solbevia.lastmile.domain.model.TrackingLocation
import th.co.solbevia.lastmile.domain.model.TrackingStatus

/**
 * Holds one rider's tracking state across calls; clock supplies the time that throttles
 * DrivingTracking output.
 */
class LocationTrackingProcessor(
    scope: CoroutineScope,
    private val clock: TrueTimeClock,
) {
    /**
     * Sticky rider id: only a non-null argument to process2 replaces it. It is sent to
     * Crashlytics, with "unknown" used when it was never set.
     */
    private var riderId: String? = null

    /**
     * Baseline for the next delta: either the accepted fix carrying its corrected speed or a
     * pinned copy. It is null until the first valid fix and after reset; pinLocation and
     * resetTracking dereference it with !!, so they are only reached once it is set.
     */
    private var lastLocation: Location? = null

    /**
     * Speed chosen for the current fix in km/h, after normalization, dip and spike correction and
     * blending; it is written into the stored location's speed.
     */
    private var currentSpeedKmh: Double = 0.0

    /**
     * Holds the unblended speed of the last accepted fix, or 0 after a pin-mode stop. process2
     * converts it to m/s for the TrackingLocation it builds.
     */
    private var smoothedSpeedKmh: Double = 0.0

    /**
     * True from OverSpeedStart until the speed next drops to or below the limit.
     */
    private var overSpeeding = false

    /**
     * startMillis of 0 means no debounce is running; any other value is the elapsedRealtime when
     * speed first went over the limit.
     */
    private val overSpeedTimer = OverSpeedTimer()

    /**
     * Set when a fix fails the validity check or reports more than 200 km/h. The next valid fix
     * clears it and, for that one fix, skips jump detection.
     */
    var gpsUnreliable = false

    /**
     * First point of the current over-speed session; it is kept apart from overSpeedLocations, so
     * pruning that list doesn't lose it.
     */
    private var overSpeedStartLocation: TrackingLocation? = null

    /**
     * Points gathered while overSpeeding. It is collapsed to one pickReference choice at 20
     * entries and cleared when the session ends.
     */
    private val overSpeedLocations = mutableListOf<TrackingLocation>()

    /**
     * Counts short-move fixes while the previous speed is above 10 km/h and the sensor is idle; at
     * 5 the stop is confirmed.
     */
    private var freezeCount = 0

    /**
     * Counts short-move fixes at a previous speed of 10 km/h or less with the sensor idle; at 3
     * the stop is confirmed.
     */
    private var stationaryCount = 0

    /**
     * Suspected jumps in a row. The first is dropped, and the second is accepted as a real
     * relocation.
     */
    private var jumpCount = 0

    /**
     * Diagnostic map from the latest logKeepLast call. It is cleared at the start of every
     * process2 call, so it only describes the current fix when attached to a harsh-behaviour
     * report.
     */
    private var keepLastPayload: Any? = null

    /**
     * Clock time before which DrivingTracking output is held back unless events exist. Starting at
     * 0 lets the first call emit.
     */
    private var nextEmitMillis = 0L

    /**
     * HTML escaping is off, so characters such as <, > and = stay literal in the JSON sent to
     * Crashlytics.
     */
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    // 8. ข้อมูล Acceleration: ใช้ข้อมูล 3 จุดล่าสุด (arrayOfLastPoints)
    private val speedWindow = mutableListOf<TrackingLocation>()

    /**
     * Returns the location process2 should use, or null to drop the fix. An accepted fix comes
     * back as a copy with corrected speed. A kept fix comes back as a copy built by copyWithSpeed
     * from lastLocation and the incoming fix. Null means a first jump attempt, or an invalid fix
     * while the sensor is idle or there is no baseline. Along the way it updates lastLocation, the
     * speeds, the counters and speedWindow.
     */
    private fun filterLocation(
        location: Location,
        config: SafetyThresholdConfig,
        isSensorMoving: Boolean
    ): Location? {

        /*
          1. ตรวจสอบ มวลทิพย์ (Null Island Check)
          • ป้องกันการประมวลผลพิกัด (0.0, 0.0) ที่เป็นจุดก่อกำเนิดจีพีเอส
        */
        val isValidPos = if (location.latitude == 0.0 && location.longitude == 0.0) {
            Log.w(TAG, "Reject Null Island coordinates (0.0, 0.0)")
            // A Null Island fix is handled exactly like one that fails the accuracy limit: it goes
            // to the invalid branch at the end.
            false
        } else {
            // คำนวณความเร็วดิบ (km/h) เพื่อใช้เป็น Threshold ในการตรวจสอบความแม่นยำ
            val rawSpeedKmhForCheck = if (location.hasSpeed()) location.speed * 3.6f else 0f

            /*
              2. ตรวจสอบความแม่นยำของพิกัด (Accuracy Check) แบบ DYNAMIC
              • ความเร็ว < 5 km/h (Stopped/Walking) : ยอมรับค่าความแม่นยำแย่ลงถึง 15 เมตร
              • ความเร็ว < 30 km/h (City/Slow Traffic) : ยอมรับค่าความแม่นยำแย่ลงถึง 20 เมตร
              • ความเร็ว >= 30 km/h (Highway/Fast) : ยอมรับค่าความแม่นยำแย่ลงถึง 30 เมตร
            */
            val accuracy = location.accuracy
            // The limit depends on the fix's own reported speed. At 20 km/h, an accuracy of 25 m
            // fails the 20 m limit, while the same accuracy at 40 km/h passes the 30 m limit.
            // Without hasSpeed the speed counts as 0, so the strictest 15 m limit applies.
            when {
                rawSpeedKmhForCheck < 5f  -> accuracy <= 15f
                rawSpeedKmhForCheck < 30f -> accuracy <= 20f
                else                      -> accuracy <= 30f
            }
        }
        // Valid fix: clear the flag, but keep its old value so jump detection can be skipped once
        // after recovery.
        if (isValidPos) {
            val wasUnreliable = gpsUnreliable
            gpsUnreliable = false

            /*
              3. ประเมินความน่าเชื่อถือของความเร็วดิบ (Raw Speed Confidence)
              • จัดการเงื่อนไข hasSpeedAccuracy() และ confidence (speedAccuracy)
            */
            Log.w(TAG, "GPS hasSpeedAccuracy=>${location.hasSpeedAccuracy()}, speedAccuracyMetersPerSecond=>${location.speedAccuracyMetersPerSecond}")
            // Null when the device reports no speed accuracy, which then counts as confident.
            val speedAccuracy = if (location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond else null
            // Speed that the previous call stored on lastLocation, so it is the corrected and
            // blended value, not the raw hardware reading.
            val prevSpeed = lastLocation?.speed?: 0f
            val prevSpeedKmh = prevSpeed * 3.6
            // Zero on the first fix, when there is nothing to measure from.
            val distForCheck = lastLocation?.let { location.distanceTo(it) } ?: 0f

            // A speed accuracy worse than 2 m/s (about 7.2 km/h) makes the hardware speed
            // untrustworthy. The window is cleared so no acceleration spans this fix.
            val isLowSpeedAccuracy = speedAccuracy != null && speedAccuracy > 2f
            if (isLowSpeedAccuracy) {
                Log.w(TAG, "Low GPS speed confidence (accuracy=${speedAccuracy}m/s > 2.0) -> Clear behavior window")
                speedWindow.clear()
                // Example: at accuracy 20 m, half is 10 m, so an 8 m move is noise. A 7 m move at
                // accuracy 10 m is not noise, but it is still pinned if the previous speed was
                // under 5 km/h.
                val isStationaryNoise = distForCheck < 6f || distForCheck < location.accuracy * 0.5f
                // Pin mode zeroes the speeds. If neither case holds, the fix goes on with its
                // hardware speed discarded just below.
                if (lastLocation != null && (prevSpeedKmh < 5.0 || isStationaryNoise)) {
                    Log.w(TAG, "Low GPS speed confidence while stationary (dist=${distForCheck}m, prevSpeed=${prevSpeedKmh} km/h) -> pin last location & reset speed to 0.0")
                    logKeepLast("UNRELIABLE_SPEED_ACCURACY_STATIONARY", location, lastLocation, "speedAccuracy=$speedAccuracy, dist=$distForCheck, prevSpeed=$prevSpeedKmh")
                    return pinLocation(location, true)
                }
            }
            
            // Null means there is no trustworthy hardware speed, and hardwareSpeedKmh below then
            // falls back to other estimates.
            val rawSpeedKmh: Float? = when {
                location.hasSpeed() -> {
                    // ✅ บังคับ Fallback ไปใช้ Position Speed ทันทีหาก Accuracy ตก (speedAccuracy > 2.0)
                    if (isLowSpeedAccuracy) {
                        val hw = location.speed * 3.6f
                        Log.w(TAG, "Low GPS speed confidence while moving: accuracy=${speedAccuracy}m/s, hw=${hw}km/h → fallback to position speed")
                        null
                    } else {
                        location.speed * 3.6f
                    }
                }
                else -> null
            }
            
            Log.w(TAG, "Hardware Raw Speed=${location.speed * 3.6f} km/h, speedAccuracy=${speedAccuracy}m/s, hardwareSpeedKmh=$rawSpeedKmh km/h")

            // ปรับปรุงความเร็วค้างหากเป็น Location แรก
            if (lastLocation == null) {
                // First fix: with no baseline it is accepted as it is, with the hardware speed or
                // 0, and becomes the reference.
                val initSpeedMs = (rawSpeedKmh ?: 0f) / 3.6f
                val initLocation = copyWithSpeed(location, initSpeedMs, location)
                lastLocation = initLocation
                currentSpeedKmh = initSpeedMs * 3.6
                smoothedSpeedKmh = currentSpeedKmh
                speedWindow.clear()
                return initLocation
            }

            /*
              4. คำนวณความเร็วจากระยะทางจริง (Position Speed Calculation)
            */
            val last = lastLocation!!
            // Position speed uses the fixes' wall-clock times. The fallback speed below uses
            // elapsedRealtimeNanos instead.
            val timeElapsed = location.time - last.time
            val deltaTimeSec = timeElapsed / 1000.0

            // A repeated or out-of-order timestamp would divide by zero or a negative span, so the
            // previous position is kept at its previous speed.
            if (deltaTimeSec <= 0.0) {
                logKeepLast("DELTA_TIME_ZERO_OR_NEGATIVE", location, lastLocation, "sensor=$isSensorMoving, deltaTimeSec=$deltaTimeSec")
                return pinLocation(location, false)
            }

            // Example: 50 m in 2 s is 25 m/s, so jumpSpeedKmh is 90 km/h.
            val distanceInMeters = location.distanceTo(last).toDouble()
            // Pre-calculate speed: Distance / Time Elapsed(seconds) in km/h
            val jumpSpeedKmh = (distanceInMeters / deltaTimeSec) * 3.6
            
            // 5. ตรวจสอบ GPS Jump (Spike Check / Time Travel Prevention)
            // 8. ข้อมูล Acceleration: ใช้ข้อมูล Speed จาก Hardware (getSpeed) หรือ Fallback เป็น Position Speed
            val elapsedNs0 = location.elapsedRealtimeNanos - last.elapsedRealtimeNanos
            val elapsedSec0 = elapsedNs0 / 1_000_000_000.0
            // Last fallback: distance over monotonic elapsed time, used only if the move exceeds
            // half the worse accuracy. Example: 30 m in 3 s with accuracies 10 and 16 m (threshold
            // 8 m) gives 36 km/h, while a 5 m move gives 0.
            val hardwareSpeedKmh = rawSpeedKmh?.toDouble() ?: run {
                // ใช้ความเร็วจาก Hardware หากเชื่อถือได้และอยู่ในช่วง 0..180 km/h
                if (location.hasSpeed() && (!location.hasSpeedAccuracy() || location.speedAccuracyMetersPerSecond < 2f)) {
                    val reportedSpeedKmh = location.speed * 3.6
                    if (reportedSpeedKmh in 0.0..180.0) return@run reportedSpeedKmh
                }
                if (elapsedSec0 > 0 && distanceInMeters >= maxOf(location.accuracy, last.accuracy) * 0.5) {
                    (distanceInMeters / elapsedSec0) * 3.6
                } else {
                    0.0
                }
            }
            
            // 6. Low-Pass Filter สำหรับค่าความเร็ว (gpsSpeedSmoothingFactor)
            val smoothingFactor = config.gpsSpeedSmoothingFactor / 100
            Log.w(TAG, "gpsSpeedSmoothingFactorPercent => ${config.gpsSpeedSmoothingFactor} %, gpsSpeedSmoothingFactor => $smoothingFactor")
            
            // --- [Hardware Corruption Rejection] ---
            // ถ้า Hardware รายงานความเร็วสูงเกิน 200 km/h ให้ปฏิเสธพิกัดนี้
            if (hardwareSpeedKmh > 200.0) {
                Log.w(TAG, "Corrupted raw speed rejected: $hardwareSpeedKmh km/h (MAX=200.0)")
                // Flagging GPS as unreliable makes the next valid fix skip jump detection and
                // clear the window.
                gpsUnreliable = true
                logKeepLast("HARDWARE_SPEED_EXCEED_MAX", location, lastLocation, "sensor=$isSensorMoving, rawSpeedKmh=$hardwareSpeedKmh, max=200.0")
                // The previous speed is kept because pin mode is false.
                return pinLocation(location, false)
            }

            // --- [Simplified Jump Detection] ---
            // 1. ตรวจจับกระโดดทันที: ถ้าคำนวณความเร็วจากพิกัดทะลุ 200 km/h
            val isExtremeJump = jumpSpeedKmh > 200.0

            // 2. ตรวจจับพิกัดเพี้ยน (Mismatch): 
            // - ถ้ากำลังขับรถทางไกล (> 35) อัตราเร่งปลอมต้องต่างจรกอง Hardware เกิน 30 km/h
            // - ✅ ถ้าอยู่บนท่า (< 5) กระโดดขึ้นมา > 20 km/h แต่ GPS ค้านว่าแทบไม่ไปไหน (ต่างกว่า 15)
            val isLargeMovingMismatch = jumpSpeedKmh > 35.0 && (jumpSpeedKmh - hardwareSpeedKmh > 30.0)
            // Example: previous 0 km/h, position speed 25 and hardware 3 give a difference of 22,
            // which is over 15, so the fix is a mismatch.
            val isStationaryMismatch = prevSpeedKmh < 5.0 && jumpSpeedKmh > 20.0 && (jumpSpeedKmh - hardwareSpeedKmh > 15.0)
            val isMismatch = isLargeMovingMismatch || isStationaryMismatch
            val isLikelyJump = isExtremeJump || isMismatch

            // A null return leaves lastLocation unchanged, so the next fix is measured from the
            // same baseline. Detection is skipped when the previous fix was unreliable.
            if (!wasUnreliable && isLikelyJump) {
                jumpCount++
                if (jumpCount < 2) {
                    Log.w(TAG, "GPS Position Jump detected (attempt $jumpCount, isExtreme=$isExtremeJump, isMismatch=$isMismatch)! jumpSpeed: $jumpSpeedKmh km/h, rawSpeed: $hardwareSpeedKmh km/h → reject")
                    logKeepLast("POSITION_JUMP_REJECT", location, lastLocation, "sensor=$isSensorMoving, jumpSpeedKmh=$jumpSpeedKmh, rawSpeedKmh=$hardwareSpeedKmh, isExtreme=$isExtremeJump, isMismatch=$isMismatch, attempt=$jumpCount")
                    speedWindow.clear()
                    return null
                } else {
                    Log.i(TAG, "Position Jump sustained (count=$jumpCount, jumpSpeed: $jumpSpeedKmh km/h) → snap to new position")
                    jumpCount = 0
                    speedWindow.clear()
                }
            } else {
                // Any fix that isn't a suspected jump breaks the run of jumps.
                jumpCount = 0
            }

            // Clear the window right after GPS recovers, so acceleration isn't measured across the
            // outage.
            if (wasUnreliable) {
                Log.i(TAG, "GPS re-acquired: snapping to exit, clearing behavior window")
                speedWindow.clear()
            }

            /*
              5. ตรวจสอบสัญญาณรบกวนขณะหยุดนิ่ง (Static & Stationary Noise Rejection)
              • รถหยุดนิ่ง (Raw Speed < 5.0) และแกว่งน้อยกว่า 50% ของ Accuracy -> ไม่เคลื่อนที่จริง
            */
            if (hardwareSpeedKmh < 5.0f && distanceInMeters < maxOf(location.accuracy, last.accuracy) * 0.5f) {
                // Example: accuracies 12 and 8 m give a 6 m radius, so a 4 m drift at a hardware
                // speed of 2 km/h is pinned with zero speed.
                logKeepLast("GPS_STATIC_NOISE", location, lastLocation, "sensor=$isSensorMoving, rawSpeedKmh=$hardwareSpeedKmh, distanceInMeters=$distForCheck, accuracy=${location.accuracy}")
                this.speedWindow.clear()
                return pinLocation(location, pinMode = true)
            }

            /*
              6. ตรวจสอบความนิ่ง (Static Rejection - Low Distance)
              • ระยะทางสั้น (< 3.0 เมตร):
               - หากนิ่งผิดปกติ (Sensor Moving = True) -> Pin.
               - หากหยุดลงกะทันหัน (Speed > 10, Sensor = False) -> Timeout (max 5 times).
               - หากหยุดนิ่งสนิท (Speed <= 10) -> Immediate Stop Confirmation (max 3 times).
            */
            if (distanceInMeters < 3.0) {
                // Every branch returns here, so moves under 3 m never reach the speed update.
                // Sensor motion pins the fix at the previous speed and resets both counters.
                // Otherwise the previous speed is kept until freezeCount reaches 5 or
                // stationaryCount reaches 3, and then resetTracking confirms the stop at zero
                // speed.
                return when {
                    isSensorMoving -> {
                        freezeCount = 0
                        stationaryCount = 0
                        logKeepLast("FREEZE_MOVING_BY_SENSOR", location, lastLocation, "sensor=$isSensorMoving, distanceInMeters=$distForCheck")
                        pinLocation(location, false)
                    }
                    prevSpeedKmh > 10.0 -> {
                        freezeCount++
                        if (freezeCount >= 5) {
                            resetTracking(location)
                        } else {
                            logKeepLast("FREEZE_TIMEOUT_WAITING", location, lastLocation, "sensor=$isSensorMoving, freezeCount=$freezeCount, prevSpeedKmh=$prevSpeedKmh")
                            pinLocation(location, false)
                        }
                    }
                    else -> {
                        stationaryCount++
                        if (stationaryCount >= 3) {
                            resetTracking(location)
                        } else {
                            logKeepLast("STOP_CONFIRM_WAITING", location, lastLocation, "sensor=$isSensorMoving, stationaryCount=$stationaryCount, prevSpeedKmh=$prevSpeedKmh")
                            pinLocation(location, false)
                        }
                    }
                }
            }
            
            // เมื่อเดินทางปกติ ให้รีเซ็ตตัวนับความค้าง/หยุดนิ่ง
            freezeCount = 0
            // A move of at least 3 m was seen, so stop confirmation starts over.
            stationaryCount = 0

            /*
              7. จัดการข้อมูลความเร็ว (Raw Speed Normalization & Recovery)
              • Normalization: ถ้าดิบเย็น (< 2.0) ให้ปรับเป็น 0
            */
            currentSpeedKmh = if (hardwareSpeedKmh < 2.0) 0.0 else hardwareSpeedKmh
            
            if (currentSpeedKmh < 1.0) {
                currentSpeedKmh = 0.0
            }
            Log.w(TAG, "check Data currentSpeedKmh=$currentSpeedKmh km/h, jumpSpeedKmh=$jumpSpeedKmh km/h")
            // Speed dip example: previous speed 40 km/h, hardware 1.5 (normalized to 0), position
            // speed 35. Since 35 is above 28, the position speed is used.
            if (currentSpeedKmh == 0.0 && jumpSpeedKmh > prevSpeedKmh * 0.7 && prevSpeedKmh > 5.0) {
                Log.w(TAG, "GPS Speed Dip detected! GPS=$hardwareSpeedKmh km/h, PositionSpeed=$jumpSpeedKmh km/h → using position speed")
                currentSpeedKmh = jumpSpeedKmh
            }

            // 8. IMU Anti-Spoofing: ตรวจจับการปลอม GPS ณ จุดนี้
            val isSpikeByMotionChange = prevSpeedKmh < 5.0 && currentSpeedKmh > 10.0 && jumpSpeedKmh < 6.0
            // Spike example: hardware 50 km/h but position speed 10, which is under 15, so 10 is
            // used. The second case: previous 2, hardware 20, position 4.
            if ((currentSpeedKmh > 10.0 && jumpSpeedKmh < currentSpeedKmh * 0.3) || isSpikeByMotionChange) {
                Log.w(TAG, "GPS Speed Spike detected! GPS=$hardwareSpeedKmh km/h, PositionSpeed=$jumpSpeedKmh km/h → using position speed")
                currentSpeedKmh = jumpSpeedKmh // spoofing → ใช้ความเร็วจริง
            }

            val isSuspiciousSpike = currentSpeedKmh > 15.0 && prevSpeedKmh < 5.0
            val isPositionStationary = jumpSpeedKmh < 5.0 || distanceInMeters < location.accuracy * 0.5
            // The spike is still present after correction, the sensor is idle and the position
            // barely moved, so the previous speed is restored. Pin mode applies only when the
            // previous speed was exactly 0, so a small non-zero speed is kept.
            if (isSuspiciousSpike && !isSensorMoving && isPositionStationary) {
                Log.w(TAG, "IMU Anti-Spoof: sensor=$isSensorMoving, GPS=$currentSpeedKmh km/h, pos=$jumpSpeedKmh km/h → reject")
                currentSpeedKmh = prevSpeedKmh // rollback spike, คงค่าเดิม
                smoothedSpeedKmh = prevSpeedKmh
                logKeepLast("IMU_ANTI_SPOOF_SPIKE", location, lastLocation, "sensor=$isSensorMoving, currentSpeedKmh=$prevSpeedKmh, jumpSpeedKmh=$jumpSpeedKmh")
                return pinLocation(location, pinMode = prevSpeedKmh == 0.0)
            }

            // 9. Low-Pass Filter สำหรับค่าความเร็ว (gpsSpeedSmoothingFactor)
            smoothedSpeedKmh = currentSpeedKmh
            if (lastLocation != null && smoothedSpeedKmh > 0.0 && prevSpeedKmh > 0.0) {
                // Blending happens only when both speeds are non-zero. Example with a factor of
                // 0.3: 60 km/h now and 40 before give 60×0.7 + 40×0.3 = 54 km/h.
                currentSpeedKmh = (smoothedSpeedKmh * (1.0 - smoothingFactor)) + (prevSpeedKmh * smoothingFactor)
            }

            Log.w(TAG, "check Data after Low-Pass Filter currentSpeedKmh=$currentSpeedKmh km/h")
            // Stored in m/s. Because this copy becomes lastLocation, its blended speed is the next
            // call's prevSpeed.
            val updatedLocation = copyWithSpeed(location, (currentSpeedKmh / 3.6).toFloat(), location)
            lastLocation = updatedLocation
            return updatedLocation
        } else {
            Log.i(TAG, "filterLocation() isValidLocation false")
            gpsUnreliable = true
            // With sensor motion and a baseline, the previous position is reported again at its
            // last speed; otherwise the fix is dropped.
            return if (isSensorMoving && lastLocation != null) {
                logKeepLast("GPS_UNRELIABLE_KEEP_MOVING", location, lastLocation, "sensor=$isSensorMoving")
                pinLocation(location, false)
            } else {
                null
            }
        }
    }

    /**
     * Runs one fix through the pipeline. If filtering returns null, the call ends without a
     * callback. Otherwise callbacks come in this order: DrivingMetrics on every call, then
     * DrivingTracking when there are events or the throttle has expired, then ForceStop when its
     * conditions hold. Over-speed and window state carry over to the next call.
     */
    suspend fun process2(location: Location, trackingStatus: TrackingStatus, config: SafetyThresholdConfig, isRecordingStopping: Boolean, isSensorMoving: Boolean, riderId: String?, callback: suspend (LocationTrackingResult) -> Unit) {
        keepLastPayload = null
        // A null argument never clears a rider id that was set earlier.
        riderId?.let { this.riderId = it } // ใช้ riderID เพียง 1 เดียว
        Log.i(TAG, "process() riderId => ${this.riderId}, isMovingBySensor => $isSensorMoving")
        val filteredLocation = filterLocation(location, config, isSensorMoving)
        Log.i(TAG, "process() has locationFiltered => ${filteredLocation != null}")
        if (filteredLocation == null) return
        // Built from the unblended smoothedSpeedKmh, while filteredLocation carries the blended
        // speed.
        val speedMs = (smoothedSpeedKmh / 3.6).toFloat()
        // If ClientIdGenerator throws, a random UUID is used, so every point still gets an id.
        val transactionId = try {
            ClientIdGenerator.generate()
        } catch (e: Exception) {
            UUID.randomUUID()
        }.toString()
        val trackingLocation = TrackingLocation(transactionId, filteredLocation, speedMs)
        // event
        val events = ArrayList<DrivingBehavior>()
        // Over-speed checks use the blended speed stored on the location, rounded by roundSpeed.
        val speedRiderInKmh = roundSpeed(trackingLocation.location.speed * 3.6)
        Log.i(TAG, "process() speedRider => $speedRiderInKmh km/h")
        val isOverSpeed = speedRiderInKmh > config.speedLimitKmh

        // SpeedViolation Events
        if (isOverSpeed) {
            // Debounce: the first over-limit fix starts the timer, and OverSpeedStart is emitted
            // on the first later over-limit fix at least 3000 ms of elapsedRealtime afterwards.
            // Example: fixes at 0, 1.5 and 3.2 s emit at 3.2 s. The timer is then reset.
            if (!overSpeeding) {
                synchronized(overSpeedTimer) {
                    val now = SystemClock.elapsedRealtime()
                    if (overSpeedTimer.startMillis == 0L) {
                        overSpeedTimer.startMillis = now
                    } else if (now - overSpeedTimer.startMillis >= 3000) {
                        // The fix that triggers the start is the first point of the session.
                        overSpeedLocations += trackingLocation
                        overSpeedStartLocation = trackingLocation
                        overSpeeding = true
                        trackingLocation.transactionId?.let {
                            events += OverSpeedStart(trackingLocation.transactionId, config.speedLimitKmh)
                        } ?: run {
                            events += OverSpeedStart(trackingLocation.transactionId, config.speedLimitKmh)
                        }
                        overSpeedTimer.startMillis = 0
                    }
                }
            } else {
                overSpeedLocations += trackingLocation
            }
        } else {
            // The session state is cleared even when no OverSpeedEnd could be built.
            if (overSpeeding) {
                val referenceLocation = pickReference(overSpeedLocations)
                if (overSpeedLocations.isNotEmpty() && overSpeedStartLocation != null && referenceLocation != null) {
                    events += OverSpeedEnd.newInstant(config.speedLimitKmh, referenceLocation, overSpeedStartLocation ?: referenceLocation)
                }
                overSpeedStartLocation = null
                overSpeedLocations.clear()
                overSpeeding = false
            }
            // A fix at or below the limit cancels a pending debounce, so the next over-limit fix
            // starts timing afresh.
            val isRunning = synchronized(overSpeedTimer) {
                overSpeedTimer.startMillis != 0L
            }
            if (isRunning) {
                overSpeedTimer.startMillis = 0
            }
        }

        // 8. ข้อมูล Acceleration: ใช้ข้อมูล 3 จุดล่าสุดของ List ที่เก็บกวาด (arrayOfLastPoints)
        // 9. การเช็ค Acceleration/Braking: ใช้ Difference between Last Point and FIRST Point ใน 3-point window
        val windowSize = config.harshDetectionDeltaTimeSec.toInt()
        // The config value sets both the point count and the expected span. Example: 3 keeps 3
        // points and expects 2 s from first to last, accepting 1.5 to 3.5 s.
        val targetDeltaTime = (windowSize - 1).toDouble()
        val minDeltaTime = targetDeltaTime - 0.5
        val maxDeltaTime = targetDeltaTime + 1.5

        speedWindow.add(trackingLocation)
        // First in, first out: the oldest point is dropped once the window is over size.
        if (speedWindow.size > windowSize) {
            speedWindow.removeAt(0) // ตัดตัวแรกสุดออก
        }

        // ✅ ดำเนินการทันทีที่ครบจำนวน windowSize (3 จุด)
        var acceleration = 0.0
        if (speedWindow.size == windowSize) {
            val firstPt = speedWindow.first()
            val lastPt = speedWindow.last()
            val deltaTimeSeconds = (lastPt.location.time - firstPt.location.time) / 1000.0
            Log.i(TAG, "deltaTimeSeconds: $deltaTimeSeconds s")
            // For a span outside the range the acceleration stays 0. Inside it, calAcceleration
            // takes the first and last points' rawSpeedMs.
            if (deltaTimeSeconds in minDeltaTime..maxDeltaTime) {
                acceleration = TrackingLocation.calAcceleration(firstPt.rawSpeedMs, lastPt.rawSpeedMs, deltaTimeSeconds)
                Log.i(TAG, "Calculated 3-Point Acceleration: $acceleration m/s²")

                // HarshBraking Events
                if (acceleration <= config.harshBrakingThreshold && isSensorMoving) {
                    val behaviorType = DrivingBehaviorType.HARSH_BRAKE
                    val refLoc = firstPt
                    // The event refers to the window's first point and carries the current point's
                    // id and rawSpeedMs.
                    events += HarshAcceleration.newInstant(
                        trackingLocation.transactionId,
                        behaviorType,
                        config.speedLimitKmh,
                        deltaTimeSeconds,
                        refLoc,
                        trackingLocation.rawSpeedMs,
                        acceleration // แสดง Acceleration จริง
                    )

                    logHarshBehavior(behaviorType, acceleration, deltaTimeSeconds, speedWindow, isSensorMoving, trackingLocation.transactionId)
                    // Clearing the window means a new event needs windowSize fresh points. Both
                    // event types also require sensor motion.
                    speedWindow.clear()
                } else if (acceleration >= config.harshAccelerationThreshold && isSensorMoving) {
                    // HarshAcceleration Events
                    val behaviorType = DrivingBehaviorType.HARSH_ACCELERATION
                    val refLoc = firstPt
                    events += HarshAcceleration.newInstant(
                        trackingLocation.transactionId,
                        behaviorType,
                        config.speedLimitKmh,
                        deltaTimeSeconds,
                        refLoc,
                        trackingLocation.rawSpeedMs,
                        acceleration
                    )

                    logHarshBehavior(behaviorType, acceleration, deltaTimeSeconds, speedWindow, isSensorMoving, trackingLocation.transactionId)
                    speedWindow.clear()
                }
            }
        }

        // Sent for every fix that passes filtering, with an acceleration of 0 when no full window
        // in range exists.
        @Suppress("DEPRECATION")
        val drivingMetrics = LocationTrackingResult.DrivingMetrics(
            DrivingMetricsResponse.newInstant(
                acceleration,
                speedRiderInKmh
            )
        )
        callback(drivingMetrics)

        // DrivingTracking
        val nowMillis = clock.currentTimeMillis()
        // Without events, output is at most once per 3 seconds of clock time. Example: a nowMillis
        // of 10000 sets the next emit time to 13000.
        if (events.isNotEmpty() || nowMillis >= nextEmitMillis) {
            val trackingInfo = LocationTrackingResult.DrivingTracking(
                TrackingInfo(
                lat = trackingLocation.location.latitude,
                long = trackingLocation.location.longitude,
                speed = trackingLocation.rawSpeedMs,
                timestamp = LocationUtils.dateTimeOf(trackingLocation.location),
                events = events))
            callback(trackingInfo)
            nextEmitMillis = Instant.ofEpochMilli(nowMillis).plusSeconds(3).toEpochMilli()
        }

        // Stop Recording
        if (trackingStatus == TrackingStatus.STOPPING && !overSpeeding && speedRiderInKmh < config.speedLimitKmh) {
            // Sent on every call while stopping, outside an over-speed session and under the
            // limit, so it can repeat.
            callback(LocationTrackingResult.ForceStop)
        }

        // ไม่ต้อง clear overSpeedLocations ทุกครั้ง แต่เก็บไว้จนกว่าความเร็วจะกลับลงต่ำกว่าลิมิต
        // แต่ถ้าข้อมูลเยอะเกินไปอาจจะต้อง prune บ้าง
        if (overSpeeding && overSpeedLocations.size >= 20) {
            // ก็จะเก็บแค่ตัวแทนตัวเดียวไว้ หรือเก็บแค่ 1 เดียวล่าสุดเป็นเรือนร่างต้นทาง
            if (overSpeedLocations.isNotEmpty()) {
                // At 20 points the list collapses to the pickReference choice, so OverSpeedEnd
                // still has a reference.
                val ref = pickReference(overSpeedLocations)
                overSpeedLocations.clear()
                if (ref != null) overSpeedLocations.add(ref)
            }
        }
    }

    /** process2 under the argument names the location callback uses. */
    suspend fun process(location: Location, status: TrackingStatus, safetyThresholdConfig: SafetyThresholdConfig, isTimeSynced: Boolean, trackingFlag: Boolean, riderId: String?, job: suspend (LocationTrackingResult) -> Unit) =
        process2(location, status, safetyThresholdConfig, isTimeSynced, trackingFlag, riderId, job)

    /** Forgets the tracked position, speeds, over-speed session and windows, as for a new session. */
    fun reset() {
        lastLocation = null
        currentSpeedKmh = 0.0
        smoothedSpeedKmh = 0.0
        overSpeeding = false
        overSpeedTimer.startMillis = 0
        overSpeedStartLocation = null
        overSpeedLocations.clear()
        freezeCount = 0
        stationaryCount = 0
        jumpCount = 0
        gpsUnreliable = false
        keepLastPayload = null
        // Zero lets the next DrivingTracking emit right away.
        nextEmitMillis = 0L
        speedWindow.clear()
    }

    /**
     * Confirms a stop: zeroes the speeds and counters, clears the window, and stores a zero-speed
     * copy built from lastLocation and the new fix as the new baseline.
     */
    private fun resetTracking(location: Location): Location {
        freezeCount = 0
        stationaryCount = 0
        currentSpeedKmh = 0.0
        smoothedSpeedKmh = 0.0
        speedWindow.clear()
        // ✅ บังคับพิกัดล่าสุดให้ใช้ความเร็วของจุดปัจจุบันที่เพิ่ง reset เป็น 0 (PinMode)
        val pinnedLoc = copyWithSpeed(lastLocation!!, 0f, location)
        lastLocation = pinnedLoc // อัปเดตเพื่อให้ Location ถัดไป (ที่ยืนบนท่า) อ้างอิงกับจุดที่บังคับเป็น 0 แทน
        return pinnedLoc
    }

    /**
     * Keeps the previous position instead of taking the fix. If pinMode is true, the speeds are
     * forced to 0. If false, lastLocation's stored speed is reused and currentSpeedKmh and
     * smoothedSpeedKmh stay as they were. The copy becomes lastLocation, so the next delta is
     * measured from it.
     */
    private fun pinLocation(location: Location, pinMode: Boolean): Location {
        val avgSpeedMs: Float = if (pinMode) {
            currentSpeedKmh = 0.0
            smoothedSpeedKmh = 0.0
            0f
        } else {
            (lastLocation?.speed ?: 0f)
        }
        // ✅ บังคับพิกัดล่าสุดให้ใช้ความเร็วของจุดปัจจุบัน
        val pinnedLoc = copyWithSpeed(lastLocation!!, avgSpeedMs, location)
        lastLocation = pinnedLoc // อัปเดตเพื่อให้ Location ถัดไป อ้างอิงกับจุดที่บังคับค่าแทน
        return pinnedLoc
    }

    /**
     * Overwrites any earlier payload, so only the last reason in a call remains; logHarshBehavior
     * is its only reader.
     */
    private fun logKeepLast(reason: String, location: Location, lastEmittedLocation: Location?, eventOtherValue: String?) {
        val incomingObj = location.toMap()
        val lastEmittedObj = lastEmittedLocation?.toMap()
        
        keepLastPayload = mapOf(
            "reason" to reason,
            "eventOtherValue" to eventOtherValue,
            "incomingLocation" to incomingObj,
            "lastEmittedLocation" to lastEmittedObj
        )
        Log.d(TAG, "KeepLast recorded in process => reason=$reason, $eventOtherValue")
    }

    /**
     * Sends a harsh event to Crashlytics as a non-fatal, with custom keys and JSON of the window
     * as it was before clearing. The isRecordingStopping parameter receives isSensorMoving from
     * process2 and is logged as sensor=.
     */
    private fun logHarshBehavior(
        behaviorType: DrivingBehaviorType,
        accelerationValue: Double,
        deltaTimeSeconds: Double,
        speedWindow: List<TrackingLocation>,
        isRecordingStopping: Boolean,
        transactionId: String?
    ) {
        try {
            val behaviorPayload = gson.toJson(mapOf(
                "type" to behaviorType.name,
                "accelerationValue" to accelerationValue,
                "deltaTimeSeconds" to deltaTimeSeconds,
                "windowSize" to speedWindow.size
            ))
            val windowJson = gson.toJson(speedWindow.map { it.toLogEntry() })
            // An empty string when no keep-last decision was made during this call.
            val keepLocJson = keepLastPayload?.let { gson.toJson(it) } ?: ""

            Log.d(TAG, "FirebaseCrashlytics -> logHarshBehaviorNonFatal() : behavior=$behaviorPayload, window=$windowJson, keepLast=$keepLocJson")

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setUserId(riderId ?: "unknown")
            crashlytics.setCustomKey("transaction_id", transactionId)
            crashlytics.setCustomKey("event_category", "HARSH_BEHAVIOR")
            crashlytics.setCustomKey("rider_id", riderId ?: "unknown")
            crashlytics.setCustomKey("event_sub_type", behaviorType.name)
            crashlytics.setCustomKey("event_metric", accelerationValue.toString())
            crashlytics.setCustomKey("event_other_value", "sensor=$isRecordingStopping")
            crashlytics.setCustomKey("event_payload_behavior", behaviorPayload)
            crashlytics.setCustomKey("event_payload_window", windowJson)
            crashlytics.setCustomKey("event_payload_keep_location", keepLocJson)

            // Recording a freshly built Exception creates a non-fatal report whose message holds
            // the transaction id, rider, type and values.
            crashlytics.recordException(Exception("HarshBehavior:$transactionId rider: ${riderId ?: "unknown"} - ${behaviorType.name} (a=$accelerationValue m/s², dt=$deltaTimeSeconds s)"))
            
        } catch (e: Exception) {
            // Crashlytics throws IllegalStateException when Firebase isn't initialized; that case
            // is only logged at debug level.
            if (e is IllegalStateException) {
                Log.d(TAG, "FirebaseCrashlytics not initialized (Unit Test environment)")
            } else {
                Log.e(TAG, "Failed to log harshBehavior to FirebaseCrashlytics", e)
            }
        }
    }

    companion object {
        private const val TAG = "LocationTrackingProcessor"
    }
}
