/*
 * Provides the current time from an NTP-synced source and starts a background retry loop whenever
 * that source is not yet synced. Reads check b_2.c(): when it is false, currentTimeMillis and
 * currentDateTime call launchSync and throw unless it has turned true. launchSync holds the mutex
 * for one coroutine that calls syncTrueTime every 15 seconds; syncTrueTime walks the host set in
 * order. A failed read logs, calls b_2.a(), relaunches the loop and rethrows, so callers must
 * handle the exception.
 */
package timesync

import android.content.Context
import android.util.Log
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import v4.a_2
import v4.b_2

class TrueTimeClock(private val context: Context) {
    /**
     * SupervisorJob keeps one failed sync coroutine from cancelling the scope, and the IO
     * dispatcher hosts the blocking network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held by the running retry loop and released only in its finally block.
     */
    private val mutex = Mutex()

    companion object {
        // NTP host names tried in order until one of them syncs
        private val trueTimeHosts by lazy(NtpHostsInitializer(1))

        // Returns true at once if already synced, or true on the first host whose calls finish
        // without throwing; each exception is logged and the next host is tried.
        @Suppress("UNCHECKED_CAST")
        private fun syncTrueTime(clock: TrueTimeClock): Boolean {
            if (b_2.c()) return true
            // The lazy delegate's value is cast unchecked to a set of host names, hence the
            // suppression.
            for (hostName in trueTimeHosts as Set<String>) {
                Log.i("TimeUntil", "TrueTime sync hostName => $hostName")
                try {
                    b_2.a()
                    val sntpClient = b_2.b
                    sntpClient.f()
                    sntpClient.g(hostName)
                    sntpClient.h(clock.context)
                    sntpClient.e()
                    sntpClient.b()
                    Log.i("TimeUntil", "TrueTime synced successfully!")
                    return true
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: No internet or DNS issue. Host: $hostName", e)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: Connection timed out. Host: $hostName", e)
                } catch (e: a_2) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: Invalid NTP response. Host: $hostName", e)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: General I/O error. Host: $hostName", e)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: Missing INTERNET permission.", e)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("TimeUntil", "TrueTime failed: An unexpected error occurred. Host: $hostName", e)
                }
            }
            // Reached only when every host threw.
            return false
        }
    }
    fun currentTimeMillis(): Long {
        return try {
            if (!b_2.c()) {
                launchSync()
            }
            // launchSync runs the sync on another coroutine, so right after a first call this
            // check is usually still false and the call throws.
            if (b_2.c()) {
                val instant = b_2.d()
                instant.time
            } else {
                throw E5.a_2(7)
            }
        } catch (e: Exception) {
            Log.e("TimeUntil", "Error getting NTP timeStamp: ${e.message}", e)
            try {
                b_2.a()
            } catch (_: Exception) {
            }
            // tryLock in launchSync makes this a no-op while a loop is already running.
            launchSync()
            throw e
        }
    }
    /** The synced time, as the tracking code names it. */
    fun now(): Long = currentTimeMillis()

    @Throws(E5.a_2::class)
    fun currentDateTime(): ZonedDateTime {
        return try {
            if (!b_2.c()) {
                launchSync()
            }
            if (b_2.c()) {
                val instant = b_2.d()
                instant
                    .toInstant()
                    .atZone(ZoneId.of("Asia/Bangkok"))
            } else {
                throw E5.a_2(7)
            }
        } catch (e: Exception) {
            Log.e("TimeUntil", "Error getting NTP datetime: ${e.message}", e)
            try {
                b_2.a()
            } catch (_: Exception) {
            }
            launchSync()
            throw e
        }
    }
    // Retries the sync every 15 seconds until TrueTime is initialized
    fun launchSync() {
        // Only one retry loop runs at a time; a launch while one is running adds none.
        if (!mutex.tryLock()) return
        scope.launch {
            try {
                // Ends when the scope is cancelled, the source reports synced, or one pass over
                // the hosts succeeds.
                while (isActive &&
                    !b_2.c() &&
                    !syncTrueTime(this@TrueTimeClock)
                ) {
                    delay(15000)
                }
            } finally {
                // Unlocking here frees the lock even on cancellation or an exception, so a later
                // launchSync can start a new loop.
                mutex.unlock()
            }
        }
    }
}
