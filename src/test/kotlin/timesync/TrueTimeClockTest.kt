/*
 * Checks TrueTimeClock against a local SNTP server set one hour ahead. Reading the time throws
 * until a background sync has succeeded. After that it gives the server's time to within a second,
 * and date-times in the Asia/Bangkok zone.
 */
package timesync

import org.robolectric.RuntimeEnvironment
import ntpserver.SntpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.Application
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrueTimeClockTest {
    @Test
    fun throwsBeforeSyncThenGivesTheServersTime() {
        SntpServer(offsetMillis = 3_600_000L).use { server ->
            System.setProperty("lastmile.ntp.hosts", "127.0.0.1:1,${server.host}")
            v4.b_2.a()
            val clock = TrueTimeClock(RuntimeEnvironment.getApplication())
            assertThrows(Exception::class.java) { clock.currentTimeMillis() }
            // Sync happens off this thread, so the test polls every 100 ms for up to 20 s; if time
            // is still null at the deadline, time!! fails the test.
            val deadline = System.currentTimeMillis() + 20_000
            var time: Long? = null
            while (time == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(100)
                time = runCatching { clock.currentTimeMillis() }.getOrNull()
            }
            // The first host does not answer; the second, an hour ahead, syncs the clock.
            val drift = time!! - System.currentTimeMillis() - 3_600_000L
            // Drift is the reading minus local time minus the hour: a reading 3,600,250 ms ahead
            // gives 250, which passes.
            assertTrue("drift $drift", kotlin.math.abs(drift) < 1_000)
            assertEquals("Asia/Bangkok", clock.currentDateTime().zone.id)
        }
    }
}
