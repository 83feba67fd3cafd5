/*
 * Top-level steps of the tracking service's MQTT start-up and teardown, each reading or resetting
 * fields of the TrackingService it is given, plus StatusCollector for the control entries after a
 * connect. StatusCollector ties subscribeJob to the current connection through mqttConnectedAt and
 * starts the buffer drain once, keeping it in mqttReconnectJob.
 */
package app.tracking2

import android.util.Log
import app.mqtt.state.ConnectionState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import th.co.solbevia.lastmile.data.model.response.LocationTrackingResult
import th.co.solbevia.lastmile.domain.entities.ControlProcessEntry
import th.co.solbevia.lastmile.service.TrackingService

// The steps connectMqttCoroutine runs, each handing on to the piece of this package that does it.

internal suspend fun provisionCertificate(service: TrackingService) = CertificateFetcher(service).run()

internal suspend fun connectMqttSession(service: TrackingService) = MqttStateCollector(service).run()

internal fun logProvisioningFailure(service: TrackingService) {
    Log.e("TrackingService", "Certificate provisioning failed. Device time: ${System.currentTimeMillis()}")
    // Crashlytics exceptions are caught here, so reporting adds no second failure to the
    // provisioning one.
    try {
        FirebaseCrashlytics.getInstance().apply {
            log("connectMqtt() certificate provisioning failed")
            setCustomKey("rider_id", service.riderTrackingConfig?.riderId ?: "")
            recordException(IllegalStateException("Certificate provisioning failed"))
        }
    } catch (e: Exception) {
        Log.e("TrackingService", "Failed to log to FirebaseCrashlytics", e)
    }
}

/** Disconnects from the broker; a failure is only logged. */
internal fun disconnectCleanup(service: TrackingService) {
    // Exceptions from disconnect stop here, so callers can run it on any shutdown path.
    try {
        service.mqttRepository.disconnect()
    } catch (e: Exception) {
        Log.e("TrackingService", "Error disconnecting", e)
    }
}

internal fun disconnectMqtt(service: TrackingService) = disconnectCleanup(service)

internal fun clearMqttJob(service: TrackingService) {
    // Drops only the reference; the job itself is not cancelled here.
    service.mqttJob = null
}

/** The processor's result callback for the synced and the unsynced branch of the location callback. */
internal fun ProcessLocationResultJob(service: TrackingService): suspend (LocationTrackingResult) -> Unit =
    { service.processLocationResultJob(it) }

internal fun ProcessLocationResultAltJob(service: TrackingService): suspend (LocationTrackingResult) -> Unit =
    { service.processLocationResultAltJob(it) }

/**
 * Starts the subscriptions to the two control topics and the buffer drain when the connection
 * lets telemetry through.
 */
class StatusCollector(private val service: TrackingService, private val kind: Int, private val scope: CoroutineScope) :
    FlowCollector<ControlProcessEntry> {
    /** mqttConnectedAt of the connection the running subscriptions were made on. */
    private var subscribedAt = 0L

    override suspend fun emit(value: ControlProcessEntry) {
        // Nothing starts unless the entry says to continue and the state is CONNECTED; the next
        // entry checks again.
        if (!value.isContinueProcess || service.mqttConnectionState != ConnectionState.CONNECTED) return
        // A new connection holds none of the old one's subscriptions, so they are made again on it.
        if (service.subscribeJob?.isActive != true || subscribedAt != value.mqttConnectedAt) {
            // Waits for the old subscriptions to finish before launching the new pair, so the two
            // sets do not overlap.
            service.subscribeJob?.cancelAndJoin()
            // Example: subscriptions made for connection 1000 are redone when an entry brings
            // 2000.
            subscribedAt = value.mqttConnectedAt
            // One parent job holds both subscriptions, so cancelling subscribeJob stops both.
            service.subscribeJob = scope.launch {
                launch { service.subscribeAllRidersJob() }
                launch { service.subscribeRiderJob() }
            }
        }
        // Started at most once here; a finished job still held in mqttReconnectJob is not
        // restarted.
        if (service.mqttReconnectJob == null) {
            service.mqttReconnectJob = scope.launch { processBufferJob(service) }
        }
    }
}
