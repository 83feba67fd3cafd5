/*
 * Boots MyApplication under Robolectric against a local SNTP server whose time runs one hour
 * ahead. The test checks that the app's dependency component hands out one clock under all of its
 * names, that the sync started at startup reaches that server, and that the three warning sounds
 * are preloaded. The server is shared by the class and its host goes into a system property before
 * the application starts.
 */
package th.co.solbevia.lastmile

import app.di.AppComponent
import ntpserver.SntpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sound.SoundEffects

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AppStartTest {
    companion object {
        /**
         * The offset of 3,600,000 ms is one hour; the drift check below subtracts the same amount.
         */
        private val server = SntpServer(offsetMillis = 3_600_000L)

        @BeforeClass
        @JvmStatic
        fun pointTrueTimeHere() {
            // Set in BeforeClass, before Robolectric creates the application, so the sync started
            // during startup queries this server.
            System.setProperty("lastmile.ntp.hosts", server.host)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun onCreateBuildsTheComponentSyncsTrueTimeAndPreloadsTheWarningSounds() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val component = app.generatedComponent() as AppComponent

        // One clock for the whole app, under each name its callers use.
        val clock = component.trueTimeClockProvider.get()
        assertSame(clock, component.trueTimeClock.get())
        assertSame(clock, component.trackingClockProvider.get())

        // The sync onCreate started reaches the server, an hour ahead.
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for both the sync flag and all three sounds, sleeping 50 ms between
        // checks; a timeout does not throw here, so the assertions below report what went wrong.
        while (!(v4.b_2.c() && SoundEffects.soundIds.size == 3) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Example: if the app clock reads 3,600,200 ms ahead of the system clock, drift is 200 and
        // the check passes, because it must be under 1,000 in either direction.
        val drift = clock.currentTimeMillis() - System.currentTimeMillis() - 3_600_000L
        assertTrue("drift $drift", kotlin.math.abs(drift) < 1_000)

        assertEquals(setOf(R.raw.warning_caution, R.raw.warning_danger, R.raw.warning_critical), SoundEffects.soundIds.keys)
    }
}
