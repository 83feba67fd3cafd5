/*
 * Turns each new location fix into a timestamped copy and hands it to the service's processor from
 * a coroutine on the service scope. The fix's elapsed-realtime stamp is first rebased onto true
 * wall-clock time. The coroutine then refreshes the access token and takes the service's connect
 * mutex. It picks a safety threshold config from the rider tracking config when true time was
 * synced within the last 90 seconds. Otherwise it uses a cached or freshly fetched app config,
 * with the rider config as the fallback. State is shared through the service: appConfig,
 * fetchCount, trackingStatus, trackingFlag and the clock.
 */
package app.tracking2

import android.location.Location
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import th.co.solbevia.lastmile.domain.entities.TimeSync
import th.co.solbevia.lastmile.service.TrackingService
import syncstate.TimeSyncState

class LocationResultCallback(private val service: TrackingService) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        Log.i("TrackingService", "onLocationResult() locationResult => ${locationResult}")
        Log.i("TrackingService", "onLocationResult() has locationResult => ${locationResult.lastLocation != null}")

        // Only the newest fix in the batch is used; when lastLocation is null the callback does
        // nothing.
        locationResult.lastLocation?.let { location ->

            val trueTimeMillis = try {
                service.clock.currentTimeMillis()
            } catch (error: Exception) {
                Log.e("TrackingService", "setupLocationCallback failed to get TrueTime, fallback to null", error)
                null
            } ?: return@let
            // True time and elapsed realtime are read back to back so together they form one
            // reference point for converting the fix's stamp.
            val locationTimeSync = TimeSync(trueTimeMillis, SystemClock.elapsedRealtimeNanos())

            // Shift the fix's elapsed-realtime stamp onto the true wall-clock time
            val deltaNanos = location.getElapsedRealtimeNanos() - locationTimeSync.elapsedRealtimeNanos
            // Example: a fix stamped 2,500,000,000 ns before the reference gives deltaNanos of
            // -2,500,000,000, which is -2,500 ms, so epochMillis is trueTimeMillis minus 2,500;
            // the division truncates toward zero.
            val epochMillis = locationTimeSync.trueTimeMillis + (deltaNanos / 1_000_000)
            // The copy gets the new time, so the Location object passed in by the callback is left
            // unchanged.
            val locationWithTimestamp = Location(location)
            locationWithTimestamp.time = epochMillis

            service.serviceScope.launch {
                try {
                    // Both branches below need riderTrackingConfig, either directly or as the
                    // fallback, so without it the fix is skipped.
                    if (service.riderTrackingConfig == null) {
                        return@launch
                    }
                    service.refreshAccessTokenIfNeeded()
                    // Everything below runs under the mutex, including the possible network fetch
                    // of the app config, so fixes arriving meanwhile wait their turn.
                    service.connectMutex.withLock {
                        val clock = service.clock
                        val currentEpochTime = try {
                            clock.currentTimeMillis()
                        } catch (e: Exception) {
                            // Falling back to device time keeps the freshness check working when
                            // the true-time clock fails.
                            System.currentTimeMillis()
                        }

                        val trueTimeIsSync = TimeSyncState.isSynced
                        // True time counts as fresh for 90 seconds after the last sync
                        val trueTimeIsFresh = currentEpochTime - TimeSyncState.lastSyncTime < 90000.0

                        val realTimeIsSynced = trueTimeIsSync && trueTimeIsFresh
                        when {
                            realTimeIsSynced -> {
                                // Clearing the cached app config makes the next unsynced fix fetch
                                // a new one.
                                if (service.appConfig != null) {
                                    service.appConfig = null
                                }
                                service.stopIfTokenExpired()
                                val safetyThresholdConfig =
                                    service.riderTrackingConfig!!.toSafetyThresholdConfig()

                                service.fetchCount = safetyThresholdConfig.maxCertificateProvisioningDelaySec
                                // Synced fixes are passed with isTimeSynced true and a
                                // ProcessLocationResultJob; the other branch passes false and a
                                // ProcessLocationResultAltJob.
                                service.processor.process(
                                    location = locationWithTimestamp,
                                    status = service.trackingStatus,
                                    safetyThresholdConfig = safetyThresholdConfig,
                                    isTimeSynced = true,
                                    trackingFlag = service.trackingFlag,
                                    riderId = service.riderTrackingConfig?.riderId ?: "",
                                    job = ProcessLocationResultJob(service)
                                )
                            }

                            else -> {
                                val safetyThresholdConfig = try {
                                    val configIsNullOrExpire =
                                        service.appConfig?.isExpired(service.clock) ?: true
                                    if (configIsNullOrExpire) {
                                        Log.i("TrackingService", "configIsNullOrExpire() start getAppConfig")
                                        val backgroundConfig = withContext(Dispatchers.IO) {
                                            service.configRepository.getAppConfig()
                                        }
                                        // A null fetch keeps any previous app config, even an
                                        // expired one, and that config still supplies the
                                        // thresholds below.
                                        if (backgroundConfig != null) {
                                            service.appConfig = backgroundConfig
                                        }
                                        Log.i(
                                            "TrackingService",
                                            "backgroundConfig != null => ${service.appConfig != null}"
                                        )
                                        val safetyThresholdConfigBg =
                                            service.appConfig?.toSafetyThresholdConfig() ?: service.riderTrackingConfig!!.toSafetyThresholdConfig()
                                        Log.i(
                                            "TrackingService",
                                            "safetyThresholdConfigBg => ${safetyThresholdConfigBg}"
                                        )

                                        safetyThresholdConfigBg
                                    } else {
                                        service.appConfig!!.toSafetyThresholdConfig()
                                    }
                                } catch (e: Exception) {
                                    Log.e("TrackingService", "configIsNullOrExpire() getAppConfig  is Error", e)
                                    service.riderTrackingConfig!!.toSafetyThresholdConfig()
                                }

                                service.stopIfTokenExpired()

                                service.fetchCount = safetyThresholdConfig.maxCertificateProvisioningDelaySec
                                service.processor.process(
                                    location = locationWithTimestamp,
                                    status = service.trackingStatus,
                                    safetyThresholdConfig = safetyThresholdConfig,
                                    isTimeSynced = false,
                                    trackingFlag = service.trackingFlag,
                                    riderId = service.riderTrackingConfig?.riderId ?: "",
                                    job = ProcessLocationResultAltJob(service)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures in token refresh, config lookup or processing end up here; the fix
                    // is not retried.
                    Log.e("TrackingService", "Error in serviceScope location processing", e)
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("Failed to onLocationResult inside setupLocationCallback()")
                    crashlytics.setCustomKey("current_time", "")
                    crashlytics.recordException(e)
                }
            }
        }
    }
}
