/*
 * Robolectric tests of MqttRepositoryImpl against the harness broker. A provisioned device
 * connects, publishes telemetry that a backend client receives, gets a retained control message,
 * and disconnects when the state flow is closed. With pins that do not match the broker, connect
 * reports only a certificate error.
 */
package app.auth.token

import android.app.Application
import app.mqtt.state.ConnectionState
import backend.LocalCa
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.DeviceHarness

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttRepositoryImplTest {
    private val h = DeviceHarness()

    @After
    fun tearDown() = h.close()

    @Test
    fun provisionedDeviceConnectsPublishesTelemetryAndGetsControlMessages() = runBlocking {
        // The connection uses what provisioning stores, so provisioning comes first.
        assertTrue(h.certificates.provisionCertificate("R1", 0).isSuccess)
        val server = h.broker.client("backend")
        val telemetry = LinkedBlockingQueue<String>()
        // The subscription is made before the device publishes, because a QoS 0 message that is
        // not retained reaches only existing subscribers.
        server.subscribe("apps/lastmile/test/riders/R1/telemetry", 0) { _, message -> telemetry.add(String(message.payload)) }
        // Retained, so the device gets it whenever its subscription lands.
        server.publish("apps/lastmile/test/riders/R1/subscribe", """{"action":"DISCONNECT_MQTT","payload":{"by":"ops"}}""".toByteArray(), 1, true)

        // This bounds the whole exchange at 20 s, so a hang fails the test instead of blocking it.
        withTimeout(20_000) {
            // produceIn collects the connect flow in this scope, so the states arrive in order:
            // CONNECTING, then CONNECTED.
            val states = h.mqtt.connect().produceIn(this)
            assertEquals(ConnectionState.CONNECTING, states.receive())
            assertEquals(ConnectionState.CONNECTED, states.receive())
            assertTrue(h.mqtt.isConnected())

            assertTrue(h.mqtt.publishTelemetry("""{"speed":42}""", "R1").isSuccess)
            // poll waits up to 10 s and returns null on timeout, which fails the comparison.
            assertEquals("""{"speed":42}""", telemetry.poll(10, TimeUnit.SECONDS))
            // The template resolves to apps/lastmile/test/riders/R1/subscribe, the topic of the
            // retained message, and first() stops collecting after one message.
            val control = h.mqtt.subscribe("apps/lastmile/{env}/riders/{riderId}/subscribe", "R1").first()
            assertEquals("DISCONNECT_MQTT", control.action)
            assertEquals("ops", control.payload!!.asJsonObject["by"].asString)

            // Closing the flow disconnects.
            states.cancel()
            // This waits for the disconnect that the cancel started; withTimeout bounds the wait.
            while (h.mqtt.isConnected()) delay(10)
        }
        server.disconnect()
        server.close()
    }

    @Test
    fun brokerWhosePinDoesNotMatchGivesCertificateErrorWithoutConnecting() = runBlocking {
        // The pin of a new CA's certificate, which the harness broker does not present.
        val otherBrokerPin = LocalCa.spkiPin(LocalCa().certificate)
        h.signer.primarySpkiPin = otherBrokerPin
        h.signer.backupSpkiPin = otherBrokerPin
        assertTrue(h.certificates.provisionCertificate("R1", 0).isSuccess)

        // The flow emits CERTIFICATE_ERROR alone, without CONNECTING, and then completes, which is
        // what lets toList return.
        assertEquals(listOf(ConnectionState.CERTIFICATE_ERROR), withTimeout(20_000) { h.mqtt.connect().toList() })
        assertFalse(h.mqtt.isConnected())
    }
}
