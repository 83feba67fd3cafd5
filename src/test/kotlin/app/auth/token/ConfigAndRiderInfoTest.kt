/*
 * Robolectric tests of ConfigRepositoryImpl and RiderInfoRepositoryImpl over a DataGraph. With a
 * served config and rider and a stored sign-in, both are parsed along with their expiry times. An
 * unserved config, an unknown rider or a refused access token each give null rather than an
 * exception.
 */
package app.auth.token

import android.app.Application
import datasource.PinningDataSource
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigAndRiderInfoTest {
    private val graph = DataGraph()
    private val configRepository = ConfigRepositoryImpl(graph.riderApi, graph.clock)
    /**
     * A PinningDataSource that has no pins to give.
     */
    private val riderRepository = RiderInfoRepositoryImpl(graph.riderApi, object : PinningDataSource {
        override suspend fun getSpkiPins(): Pair<String?, String?> = null to null
    }, graph.clock)

    @After
    fun tearDown() = graph.close()

    /**
     * The rider's statusId 2 matches the served status 2 named Online, which is the name
     * fetchRider is expected to report.
     */
    private fun serve() {
        graph.backend.configs["mobile"] = mapOf(
            "config" to listOf(mapOf("config_id" to 1, "config_name" to "speedLimitKmh", "config_value" to "80", "config_color" to "")),
            "riderStatus" to listOf(mapOf("rider_status_id" to 2, "rider_status_name" to "Online", "is_show" to "Y", "rider_status_color" to "#00ff00"))
        )
        graph.backend.riders["42"] = mapOf(
            "riderId" to 42, "firstName" to "Somchai", "surName" to "Jaidee", "companyCode" to "C1",
            "statusId" to 2, "stage" to "ACTIVE", "employeeCode" to "E042"
        )
    }

    @Test
    fun configAndRiderInfoComeFromTheBackend() = runBlocking {
        serve()
        // The session from the backend's signIn for rider 42 is stored with an expiry one hour
        // ahead.
        graph.store(graph.backend.signIn("42"), 3_600_000)
        val config = configRepository.getAppConfig()!!
        // The string config_value "80" becomes the Double 80.0 for speedLimitKmh.
        assertEquals(80.0, config.toSafetyThresholdConfig().speedLimitKmh, 0.0)
        val bangkok = ZoneId.of("Asia/Bangkok")
        // The expected expiry is the last instant of the fetch's Bangkok day; LocalTime.MAX ends
        // in .999999999 s, which epoch milliseconds truncate to .999.
        val endOfDay = Instant.ofEpochMilli(config.lastFetchedAt).atZone(bangkok).toLocalDate().atTime(LocalTime.MAX).atZone(bangkok)
        assertEquals(endOfDay.toInstant().toEpochMilli(), config.expiresAt)

        val rider = riderRepository.fetchRider(config, "42")!!
        assertEquals(listOf(42, "Online", "E042"), listOf(rider.riderId, rider.statusName, rider.employeeCode))
        // Rider info stays valid for 300000 ms, which is five minutes after the fetch.
        assertEquals(300_000L, rider.expiresAt - rider.lastFetchedAt)
    }

    @Test
    fun businessErrorsGiveNothing() = runBlocking {
        // serve() is not called here, so the backend has neither the mobile config nor rider 7.
        graph.store(graph.backend.signIn("42"), 3_600_000)
        assertNull(configRepository.getAppConfig())
        assertNull(riderRepository.fetchRider(noConfig(), "7"))
    }

    @Test
    fun refusedAccessTokenGivesNothing() = runBlocking {
        serve()
        // An access token the backend never issued, stored as if it were valid.
        graph.store(mapOf("access_token" to "at-forged", "refresh_token" to "rt-x", "id_token" to "id", "expires_in" to 3600), 3_600_000)
        assertNull(configRepository.getAppConfig())
        assertNull(riderRepository.fetchRider(noConfig(), "42"))
    }

    private fun noConfig() = th.co.solbevia.lastmile.domain.entities.AppConfigEntry(emptyList(), emptyList(), 0, 0)
}
