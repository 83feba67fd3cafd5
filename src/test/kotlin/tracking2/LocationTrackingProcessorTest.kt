/*
 * Feeds LocationTrackingProcessor.process2 a series of GPS fixes, one per simulated second. It
 * checks what the processor reports: driving metrics, tracking records with their
 * driving-behaviour events, dropped fixes and a forced stop. Each fix moves the track north by the
 * distance its speed covers, so position and speed agree unless a test passes moveMeters or
 * latitude. The processor gets a TrueTimeClock synced against a local SNTP server that is started
 * once for the class. It runs on the Unconfined dispatcher, so its work is done within each feed
 * call.
 */
package tracking2

import android.location.Location
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ntpserver.SntpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import android.app.Application
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import th.co.solbevia.lastmile.data.model.response.LocationTrackingResult
import th.co.solbevia.lastmile.domain.entities.SafetyThresholdConfig
import th.co.solbevia.lastmile.domain.model.DrivingBehaviorType
import th.co.solbevia.lastmile.domain.model.HarshAcceleration
import th.co.solbevia.lastmile.domain.model.OverSpeedEnd
import th.co.solbevia.lastmile.domain.model.OverSpeedStart
import th.co.solbevia.lastmile.domain.model.TrackingStatus
import timesync.TrueTimeClock

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationTrackingProcessorTest {
    /**
     * The tests read 60.0 back as the over-speed limit, and a speed change of 3.5 m/s within a
     * second counts as harsh in both directions.
     */
    private val config = SafetyThresholdConfig(60.0, 3.0, -3.0, 3.0, 0.0, 60)
    private lateinit var processor: LocationTrackingProcessor
    /**
     * lat and second are advanced by fix; since JUnit makes a new instance per test, every test
     * starts at 13.75 and second 0.
     */
    private var lat = 13.75
    private var second = 0L

    @Before
    fun setUp() {
        val clock = TrueTimeClock(RuntimeEnvironment.getApplication())
        // Polls every 50 ms for up to 20 s until the clock answers; after the deadline the loop
        // gives up and the processor is built regardless.
        val deadline = System.currentTimeMillis() + 20_000
        while (runCatching { clock.currentTimeMillis() }.isFailure && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        // Unconfined starts launched coroutines on the calling thread, so work started on this
        // scope begins inside feed's runBlocking.
        processor = LocationTrackingProcessor(CoroutineScope(Dispatchers.Unconfined), clock)
    }

    /** One fix a second later than the last, [speed] m/s along the track, moved that far north. */
    private fun fix(speed: Float, moveMeters: Double = speed.toDouble(), latitude: Double? = null): Location {
        // One degree of latitude is taken as 111,320 m, so 11.11 m moves the fix about 0.0000998
        // degrees north.
        lat += moveMeters / 111_320.0
        second++
        return Location("gps").apply {
            this.latitude = latitude ?: lat
            longitude = 100.5
            accuracy = 5f
            this.speed = speed
            // The fix time and elapsedRealtimeNanos both step by exactly one second per fix.
            time = 1_700_000_000_000L + second * 1000
            elapsedRealtimeNanos = second * 1_000_000_000L
        }
    }

    private fun feed(location: Location, status: TrackingStatus = TrackingStatus.TRACKING, sensor: Boolean = false): List<LocationTrackingResult> {
        val results = mutableListOf<LocationTrackingResult>()
        // The shadow clock moves on a second per fix, keeping system time in step with the fixes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        runBlocking { processor.process2(location, status, config, false, sensor, "42") { results += it } }
        return results
    }

    /**
     * Events ride only on DrivingTracking results; metrics and other results are skipped.
     */
    private fun events(results: List<LocationTrackingResult>) =
        results.filterIsInstance<LocationTrackingResult.DrivingTracking>().flatMap { it.trackingInfo.events }

    @Test
    fun acceptedFixGivesMetricsAndTracking() {
        val results = feed(fix(11.11f))
        // DrivingMetrics comes first: 11.11 m/s times 3.6 is 40.0 km/h.
        val metrics = (results[0] as LocationTrackingResult.DrivingMetrics).drivingMetrics
        assertEquals(40.0, metrics.speedKmh, 0.01)
        val info = (results[1] as LocationTrackingResult.DrivingTracking).trackingInfo
        assertEquals(lat, info.lat, 1e-9)
        // 1,700,000,001,000 ms is 22:13 UTC on 14 November 2023, so the 15th shows the fix time is
        // written in a zone ahead of UTC; Asia/Bangkok at +7 gives 05:13 on the 15th.
        assertTrue(info.timestamp.startsWith("2023-11-15"))
        assertTrue(info.events.isEmpty())
    }

    @Test
    fun overSpeedStartsAfterThreeSecondsAndEnds() {
        // 20 m/s is 72 km/h, over the 60 limit; the first three fixes give no event and the fourth
        // gives OverSpeedStart.
        val overSpeed = (0 until 6).map { events(feed(fix(20f))) }
        assertTrue(overSpeed.take(3).all { it.isEmpty() })
        assertEquals(60.0, (overSpeed[3].single() as OverSpeedStart).limit, 0.0)
        // 13.9 m/s is about 50 km/h, under the limit, which ends the episode; maxSpeed keeps the
        // highest speed seen, 20 m/s.
        val end = events(feed(fix(13.9f))).single() as OverSpeedEnd
        assertEquals(20f, end.maxSpeed.speed, 0.01f)
    }

    @Test
    fun harshAccelerationAndBrakeOverTheWindow() {
        // Speeds rising 3.5 m/s per second give an acceleration of 3.5, past the 3.0 bound;
        // falling by the same amount gives HARSH_BRAKE.
        val up = listOf(10f, 13.5f, 17f).map { feed(fix(it), sensor = true) }.last()
        assertEquals(3.5, (up[0] as LocationTrackingResult.DrivingMetrics).drivingMetrics.acceleration, 0.01)
        assertEquals(DrivingBehaviorType.HARSH_ACCELERATION, (events(up).single() as HarshAcceleration).type)
        val down = listOf(17f, 13.5f, 10f).map { feed(fix(it), sensor = true) }.last()
        assertEquals(DrivingBehaviorType.HARSH_BRAKE, (events(down).single() as HarshAcceleration).type)
    }

    @Test
    fun dropsNullIslandAndJumpingFixes() {
        // A fix at latitude 0 and longitude 0 is dropped without any result.
        assertTrue(feed(fix(10f, latitude = 0.0).apply { longitude = 0.0 }).isEmpty())
        feed(fix(10f))
        // Moving 500 m in one second while reporting 10 m/s counts as a jump, and the fix is
        // dropped.
        assertTrue(feed(fix(10f, moveMeters = 500.0)).isEmpty())
        // Back on the track the jump counter is reset and the fix is accepted.
        lat -= 500.0 / 111_320.0
        assertTrue(feed(fix(10f)).isNotEmpty())
    }

    @Test
    fun forceStopWhileStopping() {
        // While STOPPING, processing a fix ends with ForceStop as its last result.
        val results = feed(fix(8.33f), TrackingStatus.STOPPING)
        assertEquals(LocationTrackingResult.ForceStop, results.last())
    }

    companion object {
        private lateinit var server: SntpServer

        @BeforeClass @JvmStatic
        fun startTimeServer() {
            server = SntpServer()
            System.setProperty("lastmile.ntp.hosts", server.host)
        }

        @AfterClass @JvmStatic
        fun stopTimeServer() = server.close()
    }
}
