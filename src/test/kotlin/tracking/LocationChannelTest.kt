/*
 * Drives the lastMile/location method channel from the Dart side of a fully set-up MainActivity's
 * Flutter engine under Robolectric. It checks three things: the replies, the service intents each
 * call starts, and the events the four event channels pass on. Every call is followed by idling
 * the main looper, so whatever the handler posted there has run before the asserts.
 * Started-service intents are taken off the application's queue one at a time, so each test reads
 * them in the order its calls made them. A local SNTP server is started once for the class and
 * named in lastmile.ntp.hosts before any test instance builds the activity.
 */
package tracking

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import app.di.AppComponent
import app.mqtt.state.ConnectionState
import io.flutter.embedding.engine.dart.DartSide
import kotlinx.coroutines.runBlocking
import ntpserver.SntpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.solbevia.lastmile.MainActivity
import th.co.solbevia.lastmile.MyApplication
import th.co.solbevia.lastmile.data.model.request.StartTrackingRequest
import th.co.solbevia.lastmile.data.model.response.DrivingMetricsResponse
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig
import th.co.solbevia.lastmile.domain.model.TrackingStatus

/** The lastMile/location channel and its event channels, as MainActivity registers them. */
@RunWith(RobolectricTestRunner::class)
class LocationChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test gets a freshly built activity and engine.
     */
    private val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)

    /**
     * The reply is returned only after the main looper is idled, so its value, errorCode or
     * notImplemented can be read at once.
     */
    private fun call(method: String, args: Any? = null): DartSide.Reply =
        dart.invokeMethod("lastMile/location", method, args).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Takes the next intent off the application's queue of started services, so each intent is
     * read once; null when none is left.
     */
    private fun startedAction() = shadowOf(app).nextStartedService?.action

    @Test
    fun initialLocationAnswersServiceDisabledPermissionDeniedOrOk() {
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setLocationEnabled(false)
        // With location services off the answer is serviceDisabled, even though no location
        // permission has been granted yet.
        assertEquals("serviceDisabled", call("initialLocation").value)
        locationManager.setLocationEnabled(true)
        // Coarse permission alone is not enough: the answer stays permissionDenied until fine
        // location is granted as well.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("permissionDenied", call("initialLocation").value)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("000000", call("initialLocation").value)
    }

    @Test
    fun trackingMethodsStartTheServiceWithTheirIntents() {
        // Every tracking method below answers with this same envelope: statusCode 000000 and a
        // null result.
        val ok = mapOf("statusCode" to "000000", "statusMessage" to "Success", "result" to null)
        assertEquals(ok, call("initialMqttService").value)
        assertEquals("CONNECT_MQTT", startedAction())

        val thresholds = mapOf(
            "speedLimitKmh" to 60, "harshAccelerationThreshold" to 3.0, "harshBrakingThreshold" to -3.0,
            "harshDetectionDeltaTimeSec" to 3, "gpsSpeedSmoothingFactor" to 30, "maxCertificateProvisioningDelaySec" to 5
        )
        val args = mapOf("riderSafetyThresholds" to thresholds, "riderId" to "42", "riderStatusId" to "2", "riderStatusName" to "Online")
        assertEquals(ok, call("startTracking", args).value)
        val start = shadowOf(app).nextStartedService
        assertEquals("START_TRACKING", start.action)
        @Suppress("DEPRECATION")
        val config = start.getParcelableExtra<RiderTrackingConfig>("intent_key_data_rider_tracking_config")!!
        // speedLimitKmh was sent as the Int 60 and comes back in the config as the Double 60.0,
        // while maxCertificateProvisioningDelaySec stays the Int 5.
        assertEquals(listOf("42", "Online", 60.0, 5), listOf(config.riderId, config.riderStatusName, config.speedLimitKmh, config.maxCertificateProvisioningDelaySec))
        // Leaving out the thresholds and status fields gives the error code INVALID_ARGUMENT
        // instead of the success envelope.
        assertEquals("INVALID_ARGUMENT", call("startTracking", mapOf("riderId" to "42")).errorCode)
        // A map rebuilt through StartTrackingRequest.fromMap and toMap is accepted, so that round
        // trip keeps every field startTracking needs.
        assertEquals(ok, call("startTracking", StartTrackingRequest.fromMap(args).toMap()).value)
        assertEquals("START_TRACKING", startedAction())

        assertEquals(ok, call("setNotifyDriverBehavior", mapOf("isNotify" to true)).value)
        val notify = shadowOf(app).nextStartedService
        // The false default means a missing extra would fail here, not just a false one.
        assertEquals(true, notify.getBooleanExtra("intent_key_data_is_notify_driver_behavior", false))
        assertEquals(ok, call("stopTracking").value)
        assertEquals("STOP_TRACKING", startedAction())
        // A method the handler does not know gets the notImplemented reply rather than an error
        // code.
        assertTrue(call("unknown").notImplemented)
    }

    @Test
    fun eventChannelsCarryTheServicesFlows() {
        val streams = listOf("warningSigns", "drivingMetrics", "trackingStatus", "mqttConnectionState")
            .associateWith { dart.listen("lastMile/location/$it", null) }
        // Idling delivers the four listen calls before anything is emitted, so each stream's
        // events hold only what follows.
        shadowOf(Looper.getMainLooper()).idle()
        // The repository comes from the application's generated component, and the events it emits
        // below are the ones the channels carry.
        val component = (app as MyApplication).generatedComponent() as AppComponent
        val repository = component.locationRepository.get()
        runBlocking {
            repository.emitWarningSign(WarningSignResponse("HIGH", "VISUAL_ATTENTION", "harsh", 250))
            repository.drivingMetricsFlow.emit(DrivingMetricsResponse(40.0, 1.5, 1_700_000_000_000))
            repository.emitTrackingStatus(TrackingStatus.TRACKING)
            // emitLocation is given a ConnectionState, and that value is what appears on the
            // mqttConnectionState stream.
            repository.emitLocation(ConnectionState.CONNECTED)
        }
        // A second idle delivers the events that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Objects reach Dart as maps of their fields, and enums as their names.
        assertEquals(mapOf("priority" to "HIGH", "modality" to "VISUAL_ATTENTION", "message" to "harsh", "durationMillis" to 250), streams["warningSigns"]!!.events.single())
        assertEquals(mapOf("speedKmh" to 40.0, "acceleration" to 1.5, "dataTime" to 1_700_000_000_000), streams["drivingMetrics"]!!.events.single())
        assertEquals("TRACKING", streams["trackingStatus"]!!.events.single())
        assertEquals("CONNECTED", streams["mqttConnectionState"]!!.events.single())
    }

    companion object {
        private lateinit var sntp: SntpServer

        @BeforeClass @JvmStatic
        fun startTimeServer() {
            // Runs before any test instance exists, so the app built for each test already finds
            // this host in lastmile.ntp.hosts.
            sntp = SntpServer()
            System.setProperty("lastmile.ntp.hosts", sntp.host)
        }

        @AfterClass @JvmStatic
        fun stopTimeServer() = sntp.close()
    }
}
