/*
 * Stand-in for the AWS IoT SDK's AWSIotMqttManager, handing on to Eclipse Paho: MQTT over TLS 1.2
 * to the endpoint, with the client key and certificate taken from the given KeyStore. The broker's
 * chain is checked against the CA file the setting lastmile.iot.ca names (in place of the Amazon
 * root CA the SDK trusts), else the platform's trust store; the port is lastmile.iot.port (the
 * SDK's 8883 by default).
 */
package com.amazonaws.mobileconnectors.iot

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class AWSIotMqttManager(private val mqttClientId: String, private val endpoint: String) {
    var keepAlive: Int = 300
    var isAutoReconnect: Boolean = true

    @Volatile
    private var client: MqttAsyncClient? = null
    @Volatile
    private var connected = false

    fun connect(keyStore: KeyStore, statusCallback: AWSIotMqttClientStatusCallback) {
        val port = Integer.getInteger("lastmile.iot.port", 8883)
        val mqtt = MqttAsyncClient("ssl://$endpoint:$port", mqttClientId, MemoryPersistence())
        client = mqtt
        val options = MqttConnectOptions().apply {
            isCleanSession = true
            keepAliveInterval = keepAlive
            isAutomaticReconnect = isAutoReconnect
            mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
            socketFactory = socketFactory(keyStore)
        }
        mqtt.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                connected = true
                if (reconnect) statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null)
            }

            override fun connectionLost(cause: Throwable?) {
                connected = false
                val status = if (isAutoReconnect) AWSIotMqttClientStatus.Reconnecting else AWSIotMqttClientStatus.ConnectionLost
                statusCallback.onStatusChanged(status, cause)
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {}

            override fun deliveryComplete(token: org.eclipse.paho.client.mqttv3.IMqttDeliveryToken?) {}
        })
        statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connecting, null)
        mqtt.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                connected = true
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null)
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                connected = false
                statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, exception)
            }
        })
    }

    /**
     * Throws whenever the client is not connected, unlike the AWS SDK's manager, which queues
     * publishes made while it reconnects because its offline publish queue is on by default.
     */
    fun publishString(str: String, topic: String, qos: AWSIotMqttQos) {
        connectedClient().publish(topic, str.toByteArray(), qos.asInt(), false)
    }

    /**
     * Subscriptions live only in this clean Paho session, so they are gone after Paho reconnects;
     * the AWS SDK's manager resubscribes its topics on reconnect.
     */
    fun subscribeToTopic(topic: String, qos: AWSIotMqttQos, callback: AWSIotMqttNewMessageCallback) {
        connectedClient().subscribe(topic, qos.asInt()) { messageTopic, message ->
            callback.onMessageArrived(messageTopic, message.payload)
        }
    }

    fun unsubscribeTopic(topic: String) {
        connectedClient().unsubscribe(topic)
    }

    fun disconnect(): Boolean {
        val mqtt = client ?: return true
        client = null
        connected = false
        if (mqtt.isConnected) mqtt.disconnect().waitForCompletion(DISCONNECT_WAIT_MS)
        mqtt.close(true)
        return true
    }

    private fun connectedClient(): MqttAsyncClient {
        val mqtt = client
        if (mqtt == null || !connected) throw IllegalStateException("Client is disconnected or not yet connected.")
        return mqtt
    }

    private fun socketFactory(keyStore: KeyStore): SSLSocketFactory {
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, CharArray(0)) }.keyManagers
        val trustStore = System.getProperty("lastmile.iot.ca")?.let { path ->
            KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null)
                File(path).inputStream().use { input ->
                    CertificateFactory.getInstance("X.509").generateCertificates(input)
                        .forEachIndexed { i, cert -> setCertificateEntry("ca$i", cert) }
                }
            }
        }
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(trustStore) }.trustManagers
        return SSLContext.getInstance("TLSv1.2").apply { init(keyManagers, trustManagers, null) }.socketFactory
    }

    private companion object {
        const val DISCONNECT_WAIT_MS = 5_000L
    }
}
