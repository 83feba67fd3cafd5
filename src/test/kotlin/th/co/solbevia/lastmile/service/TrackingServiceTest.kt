/*
 * Drives TrackingService under Robolectric against a local backend and MQTT broker from
 * [AppServers], which are started once and shared by the whole class. Before each test, setUp
 * waits for the true-time clock, stores a signed-in session for rider 42, grants fine location and
 * collects the repository's status, connection, metrics and warning flows into lists that the
 * tests poll with [waitUntil]. [send] delivers actions to one service instance created on first
 * use, and [fix] feeds GPS fixes one second apart and waits for each to be processed. Paho clients
 * on the broker publish control messages to rider 42's topics and watch its telemetry. A test that
 * stops the service itself sets [service] to null so tearDown does not send STOP_TRACKING again.
 */
package th.co.solbevia.lastmile.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import app.auth.token.LocationRepositoryImpl
import app.di.AppComponent
import app.mqtt.state.ConnectionState
import backend.LocalCa
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import sound.SoundEffects
import th.co.solbevia.lastmile.R
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import testsupport.AppServers
import th.co.solbevia.lastmile.MyApplication
import th.co.solbevia.lastmile.data.model.response.DrivingMetricsResponse
import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig
import th.co.solbevia.lastmile.domain.model.TrackingStatus
import token.TokenStatus

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var component: AppComponent
    private lateinit var repository: LocationRepositoryImpl
    /**
     * Unconfined collectors start on the calling thread and resume wherever the flows emit, so the
     * lists fill without a dispatcher of their own.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val statuses = mutableListOf<TrackingStatus>()
    private val states = mutableListOf<ConnectionState>()
    private val metrics = mutableListOf<DrivingMetricsResponse>()
    private val warnings = mutableListOf<WarningSignResponse>()
    private var service: ServiceController<TrackingService>? = null
    /**
     * The starting latitude; every [fix] moves it north along one track.
     */
    private var lat = 13.75

    @Before
    fun setUp() {
        component = (app as MyApplication).generatedComponent() as AppComponent
        val clock = component.trueTimeClock.get()
        // The clock throws until it has synced, so a call that succeeds is the signal to go on.
        waitUntil("TrueTime synced") { runCatching { clock.currentTimeMillis() }.isSuccess }
        // Signs in as rider 42, the id every topic and every config below uses.
        storeSession(servers.backend.signIn("42"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        repository = component.locationRepository.get()
        scope.launch { repository.trackingStatusFlow.collect { statuses += it } }
        scope.launch { repository.locationFlow.collect { states += it } }
        scope.launch { repository.eventFlow.collect { metrics += it as DrivingMetricsResponse } }
        scope.launch { repository.warningSignFlow.collect { warnings += it } }
    }

    @After
    fun tearDown() {
        // Stops tracking only if a test left the service created.
        service?.let { send("STOP_TRACKING") }
        scope.cancel()
    }

    /**
     * Defaults to one hour; the expired-session tests pass -60,000.
     */
    private fun storeSession(session: Map<String, Any>, expiresInMs: Long = 3_600_000) =
        servers.storeSession(component, session, expiresInMs)

    /**
     * Allows up to 20 s. Each round advances the main looper by 100 ms of virtual time and sleeps
     * 20 ms of real time, so both looper tasks and background threads make progress.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun send(action: String, extras: Intent.() -> Unit = {}): TrackingService {
        val intent = Intent(app, TrackingService::class.java).setAction(action).apply(extras)
        // The first call builds and creates the service with this intent; later calls reuse the
        // same controller and only start a new command.
        val controller = service ?: Robolectric.buildService(TrackingService::class.java, intent).create().also { service = it }
        controller.withIntent(intent).startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun config() = RiderTrackingConfig("42", "2", "Online", 60.0, 3.0, -3.0, 3.0, 0.0, 0)

    /** A fix [speed] m/s along the track, a second after the last one. */
    private fun fix(speed: Float) {
        // Real time and Robolectric's system clock both move one second, so wall time and elapsed
        // realtime advance together.
        Thread.sleep(1000)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // One degree of latitude is about 111,320 m, so 20 m/s moves the track by roughly 0.00018
        // degrees per fix.
        lat += speed / 111_320.0
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 100.5
            accuracy = 5f
            this.speed = speed
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // Waiting for one new metrics item makes each fix finish processing before the next one is
        // fed.
        val processed = metrics.size
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        waitUntil("the fix processed") { metrics.size > processed }
    }

    @Test
    fun startTrackingGoesForegroundAndTurnsFixesIntoMetricsAndTelemetry() {
        val telemetry = mutableListOf<String>()
        // The "backend" client subscribes to rider 42's telemetry topic before tracking starts, so
        // no message is missed.
        servers.broker.client("backend").subscribe("apps/lastmile/prod/riders/42/telemetry") { _, message: MqttMessage ->
            synchronized(telemetry) { telemetry += String(message.payload) }
        }
        val tracking = send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        assertNotNull(shadowOf(tracking).lastForegroundNotification)
        waitUntil("TRACKING") { statuses.lastOrNull() == TrackingStatus.TRACKING }
        send("CONNECT_MQTT")
        waitUntil("CONNECTED") { ConnectionState.CONNECTED in states }

        fix(11.11f)
        waitUntil("driving metrics") { metrics.isNotEmpty() }
        // 11.11 m/s × 3.6 gives 39.996 km/h, which is within 0.01 of 40.0.
        assertEquals(40.0, metrics.first().speedKmh, 0.01)
        waitUntil("telemetry") { synchronized(telemetry) { telemetry.isNotEmpty() } }
        assertTrue(telemetry.first(), telemetry.first().contains("\"riderId\":\"42\""))
    }

    private fun startAndConnect(): TrackingService {
        val tracking = send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        send("CONNECT_MQTT")
        waitUntil("CONNECTED") { states.lastOrNull() == ConnectionState.CONNECTED }
        return tracking
    }

    /** Publishes [action] on the rider's control topic until [condition] holds (the subscription may still be starting). */
    private fun control(action: String, what: String, condition: () -> Boolean) {
        val ops = servers.broker.client("ops")
        waitUntil(what) {
            // If the condition fails, this publishes the action again and waits 300 ms, then
            // returns false so [waitUntil] tries again.
            condition() || false.also {
                ops.publish("apps/lastmile/prod/riders/42/subscribe", MqttMessage("{\"action\":\"$action\"}".toByteArray()))
                Thread.sleep(300)
            }
        }
        // Disconnects the ops client, since each call opens a new one.
        ops.disconnect()
    }

    @Test
    fun eventsWhileDisconnectedAreBufferedAndSentOnceConnected() {
        val telemetry = mutableListOf<String>()
        servers.broker.client("backend").subscribe("apps/lastmile/prod/riders/42/telemetry") { _, message: MqttMessage ->
            synchronized(telemetry) { telemetry += String(message.payload) }
        }
        send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        // Five fixes at 20 m/s, which is 72 km/h, are sent while MQTT is not yet connected.
        repeat(5) { fix(20f) }
        val buffer = component.trackingEventBufferRepositoryProvider.get()
        waitUntil("an over-speed event in the buffer") { runBlocking { buffer.getBufferedTrackingEvents(10) }.isNotEmpty() }
        // Nothing reaches the broker before CONNECT_MQTT.
        assertTrue(synchronized(telemetry) { telemetry.isEmpty() })

        send("CONNECT_MQTT")
        // The buffered event arrives inside a non-empty events array; once it is sent, the buffer
        // is emptied.
        waitUntil("buffered event published") { synchronized(telemetry) { telemetry.any { "\"events\":[{" in it } } }
        waitUntil("sent rows cleared") { runBlocking { buffer.getBufferedTrackingEvents(10) }.isEmpty() }
    }

    @Test
    fun notifiedOverSpeedPlaysTheCautionSoundAndSendsAWarningSign() {
        send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        // Driver-behavior notification has to be on for the warning sign and the sound.
        send("SET_NOTIFY_DRIVER_BEHAVIOR") { putExtra("intent_key_data_is_notify_driver_behavior", true) }
        repeat(5) { fix(20f) }
        waitUntil("warning sign") { warnings.isNotEmpty() }
        assertEquals(WarningSignResponse("MEDIUM", "VISUAL_ATTENTION", "คุณกำลังขับเร็วเกินความปลอดภัย", 500), warnings.single())
        // The caution sound is played through SoundEffects' shared pool.
        assertTrue(shadowOf(SoundEffects.soundPool).wasResourcePlayed(R.raw.warning_caution))
    }

    @Test
    fun stopTrackingStopsUpdatesDisconnectsAndStopsTheService() {
        val tracking = startAndConnect()
        send("STOP_TRACKING")
        waitUntil("service stopped") { shadowOf(tracking).isStoppedBySelf }
        assertEquals(TrackingStatus.STOPED, statuses.last())
        assertEquals(ConnectionState.DISCONNECTED, states.last())
        // Destroying the service, after it has stopped itself, is what ends the service scope's
        // collectors.
        service!!.destroy()
        waitUntil("the service's collectors ended") { !tracking.serviceScope.isActive }
        // Already stopped and destroyed, so tearDown must not send STOP_TRACKING.
        service = null
    }

    @Test
    fun controlMessagesDisconnectClearTheCertificateAndStop() {
        startAndConnect()
        control("DISCONNECT_MQTT", "DISCONNECTED") { states.last() == ConnectionState.DISCONNECTED }
        send("CONNECT_MQTT")
        waitUntil("CONNECTED again") { states.last() == ConnectionState.CONNECTED }
        val certificates = component.certificateRepositoryProvider.get()
        // Repeats CLEAR_CERTIFICATE until the rider no longer has a valid certificate.
        control("CLEAR_CERTIFICATE", "certificate cleared") { runBlocking { !certificates.hasValidCertificateForRider("42") } }
        control("STOP_TRACKING", "STOPED") { statuses.lastOrNull() == TrackingStatus.STOPED }
        // The STOP_TRACKING control message has already stopped the service.
        service = null
    }

    @Test
    fun aLinkLostWithTheNetworkReconnectsOnItsReturnAndSubscribesAgain() {
        startAndConnect()
        val certificates = component.certificateRepositoryProvider.get()
        // A cleared certificate shows that the control subscription is live before the network is
        // cut.
        control("CLEAR_CERTIFICATE", "subscribed") { runBlocking { !certificates.hasValidCertificateForRider("42") } }
        servers.network(component, on = false)
        waitUntil("DISCONNECTED while offline") { states.last() == ConnectionState.DISCONNECTED }
        servers.network(component, on = true)
        waitUntil("CONNECTED again") { states.last() == ConnectionState.CONNECTED }
        control("DISCONNECT_MQTT", "DISCONNECTED") { states.last() == ConnectionState.DISCONNECTED }
    }

    @Test
    fun certificateErrorsWithConnectsBetweenThemDoNotStopTheLink() {
        val signer = servers.backend.certificateSigner!!
        // The real pins are kept so [wrongPinsFor] can put them back.
        val pins = signer.primarySpkiPin to signer.backupSpkiPin
        val otherPin = LocalCa.spkiPin(LocalCa().certificate)
        fun certificateErrors() = ShadowLog.getLogsForTag("TrackingService").count { it.msg.startsWith("Certificate error detected") }
        /** The backend hands out pins that the broker does not match until [count] more certificate errors. */
        fun wrongPinsFor(count: Int) {
            // Example: with 3 errors already logged and count 2, it swaps in pins from an
            // unrelated CA and waits until 5 are logged, then restores both real pins.
            val until = certificateErrors() + count
            signer.primarySpkiPin = otherPin
            signer.backupSpkiPin = otherPin
            waitUntil("$count certificate errors") { certificateErrors() >= until }
            signer.primarySpkiPin = pins.first
            signer.backupSpkiPin = pins.second
        }
        val certificates = component.certificateRepositoryProvider.get()
        // With no stored certificate, the first connect has to fetch one while the wrong pins are
        // in force.
        runBlocking { certificates.clearCertificate() }
        send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        send("CONNECT_MQTT")
        wrongPinsFor(2)
        waitUntil("CONNECTED") { states.lastOrNull() == ConnectionState.CONNECTED }
        control("CLEAR_CERTIFICATE", "certificate cleared") { runBlocking { !certificates.hasValidCertificateForRider("42") } }
        // Counts the CONNECTED entries so far; after the link is dropped, only a further one
        // counts as a reconnect.
        val connects = states.count { it == ConnectionState.CONNECTED }
        servers.dropLink(component)
        wrongPinsFor(1)
        waitUntil("CONNECTED again") { states.count { it == ConnectionState.CONNECTED } > connects }
    }

    @Test
    fun anExpiredSessionStopsTracking() {
        // The session's expiry is a minute in the past and its refresh token is "unknown".
        storeSession(mapOf("access_token" to "old", "refresh_token" to "unknown", "id_token" to "old", "expires_in" to 3600), -60_000)
        send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        fix(8f)
        waitUntil("STOPED") { statuses.lastOrNull() == TrackingStatus.STOPED }
        // The status passes through STOPPING before it reaches STOPED.
        assertTrue(TrackingStatus.STOPPING in statuses)
        service = null
    }

    @Test
    fun aSessionExpiringWhileStoppedDoesNotKeepALaterStartFromTracking() {
        storeSession(mapOf("access_token" to "old", "refresh_token" to "unknown", "id_token" to "old", "expires_in" to 3600), -60_000)
        // CONNECT_MQTT alone, with tracking not started, is enough for the token status to become
        // EXPIRED.
        send("CONNECT_MQTT")
        val tokens = component.tokenRepository.get()
        waitUntil("EXPIRED") { tokens.tokenStatus.value == TokenStatus.EXPIRED }
        send("START_TRACKING") { putExtra("intent_key_data_rider_tracking_config", config()) }
        waitUntil("TRACKING") { statuses.lastOrNull() == TrackingStatus.TRACKING }
        // A start after the expiry still reaches TRACKING, and STOPPING is never emitted.
        assertTrue(TrackingStatus.STOPPING !in statuses)
    }

    companion object {
        private lateinit var servers: AppServers

        @BeforeClass @JvmStatic
        fun startServers() {
            // One set of servers for every test in the class; servers.close runs once after the
            // last test.
            servers = AppServers()
        }

        @AfterClass @JvmStatic
        fun stopServers() = servers.close()
    }
}
