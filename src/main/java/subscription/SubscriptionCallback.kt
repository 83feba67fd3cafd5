/*
 * An AWS IoT message callback that decodes the raw payload bytes as UTF-8 JSON into
 * MqttMessageResponse objects for the flow that owns the producer scope.
 */
package subscription

import android.util.Log
import app.auth.token.MqttRepositoryImpl
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback
import kotlinx.coroutines.channels.ProducerScope
import th.co.solbevia.lastmile.data.model.response.MqttMessageResponse

/**
 * Parses each message on the subscribed topic as an MqttMessageResponse and sends it to the
 * subscribe flow; a message that is not such JSON is logged and dropped.
 */
class SubscriptionCallback(
    private val topic: String,
    private val repository: MqttRepositoryImpl,
    scope: ProducerScope<*>
) : AWSIotMqttNewMessageCallback {
    /**
     * The scope's element type is erased, and this cast lets parsed messages be sent into it.
     */
    @Suppress("UNCHECKED_CAST")
    private val scope = scope as ProducerScope<MqttMessageResponse>

    override fun onMessageArrived(topic: String, data: ByteArray) {
        try {
            // Gson leaves fields that are absent from the JSON as null, so only text that cannot
            // be parsed reaches the catch.
            val message = repository.gson.fromJson(String(data, Charsets.UTF_8), MqttMessageResponse::class.java)
            scope.trySend(message)
        } catch (e: Exception) {
            // This logs the topic the callback was created for, which differs from the arrived
            // topic when the subscription uses a wildcard filter.
            Log.e(TAG, "Message on ${this.topic} is not a control message", e)
        }
    }

    companion object {
        private const val TAG = "SubscriptionCallback"
    }
}
