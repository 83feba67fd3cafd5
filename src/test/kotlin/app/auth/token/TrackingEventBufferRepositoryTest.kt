/*
 * Checks the tracking event buffer end to end against SQLite files under Robolectric. Events are
 * saved as PENDING, listed oldest first up to a limit, marked SENT or FAILED by id, and cleared.
 * The repository sits on a TrackingEventBufferLocalDataSource over a DatabaseManager that pairs
 * the two database helpers, with a TrueTimeClock for time. The rows live in the native database,
 * which the test reads directly to count them.
 */
package app.auth.token

import android.app.Application
import app.database.DatabaseHelper
import app.database.DatabaseManager
import app.database.NativeDatabaseHelper
import app.localdata.TrackingEventBufferLocalDataSource
import kotlinx.coroutines.runBlocking
import ntpserver.SntpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timesync.TrueTimeClock

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingEventBufferRepositoryTest {
    @Test
    fun bufferKeepsPendingAndFailedOldestFirstAndClearsSentAndSpentRows() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Kept in its own variable so the test can open its database and count rows without going
        // through the repository.
        val native = NativeDatabaseHelper(app, "th_co_solbevia_lastmile_native.db", null, 1)
        val manager = DatabaseManager(DatabaseHelper(app, "th_co_solbevia_lastmile.db", null, 1), native)
        // The repository is built inside use, so the SNTP server runs for everything in the block
        // and is closed as soon as the repository exists.
        val repo = SntpServer().use { sntp ->
            v4.b_2.b.g(sntp.host).b()
            TrackingEventBufferRepositoryImpl(TrackingEventBufferLocalDataSource(manager, TrueTimeClock(app)))
        }
        val db = native.writableDatabase
        for (payload in listOf("a", "b", "c")) {
            repo.saveTrackingEvent("""{"e":"$payload"}""", "R1")
            // A short pause between saves so the three rows differ in save time, which the
            // oldest-first order depends on.
            Thread.sleep(3)
        }
        // Destructuring needs at least three rows; with limit 10 all three come back oldest first,
        // so a, b and c are the saves in order.
        val (a, b, c) = repo.getBufferedTrackingEvents(10)
        assertEquals(listOf("""{"e":"a"}""", "PENDING"), listOf(a.payload, a.status))

        repo.updateAsSentStatus(arrayListOf(a.id))
        repo.updateFailedStatus(listOf(b.id))
        // Sent rows are no longer listed: b (failed) and c (pending) remain, with b first as the
        // older.
        assertEquals(listOf(b.id to "FAILED", c.id to "PENDING"), repo.getBufferedTrackingEvents(10).map { it.id to it.status })
        // A limit of 1 returns only the oldest.
        assertEquals(listOf(b.id), repo.getBufferedTrackingEvents(1).map { it.id })

        // A FAILED row is dropped once it has been retried 3 times; SENT rows go at once.
        repo.updateFailedStatus(listOf(b.id))
        repo.clearSentBuffers()
        // b has failed twice so far, so it stays; a, being SENT, is gone, leaving b and c.
        assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(db, "tracking_event_buffer"))
        repo.updateFailedStatus(listOf(b.id))
        repo.clearSentBuffers()
        // The third failure gets b removed, so only c is left.
        assertEquals(listOf(c.id), repo.getBufferedTrackingEvents(10).map { it.id })
        // The helper's shared database stays open.
        assertTrue(db.isOpen)
    }
}
