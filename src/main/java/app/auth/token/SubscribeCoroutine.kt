/*
 * Runs the body of MqttRepositoryImpl.subscribe: it fills in the topic template and subscribes at
 * QoS 1 with a SubscriptionCallback that sends into the flow. It then keeps the flow open until it
 * closes, and unsubscribes at that point.
 */
package app.auth.token

import android.util.Log
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlin.coroutines.Continuation
import subscription.SubscriptionCallback

class SubscribeCoroutine(
    private val repository: MqttRepositoryImpl,
    private val topicName : String,
    private val riderId : String,

    ) {
    /** The form the subscribe jobs build it in: topic template and rider, with no continuation of its own. */
    constructor(mqttRepository: MqttRepositoryImpl, topicTemplate: String, riderId: String, completion: Continuation<*>?) :
        this(mqttRepository, topicTemplate, riderId)

    suspend operator fun invoke(scope: ProducerScope<*>) {
        Log.i("MqttRepositoryImpl", "subscribe() is called...")
        // For example, template "apps/{env}/riders/{riderId}/x" with rider "r1" and envName "dev"
        // gives "apps/dev/riders/r1/x".
        val topic = repository.buildTopic(topicName, riderId)
        try {
            repository.mqttClient.getMqttManager().subscribeToTopic(
                topic,
                AWSIotMqttQos.QOS1,
                SubscriptionCallback(
                    topic,
                    repository,
                    scope
                )
            )
        } catch (e: Exception) {
            Log.e("MqttRepositoryImpl", "Error starting subscription for topic $topic", e)
            // Closing with the exception makes the collector receive it, and the closed channel
            // lets the block return without awaitClose.
            scope.close(e)
            return
        }

        // Keep the subscription open until the flow is closed
        scope.awaitClose { repository.mqttClient.getMqttManager().unsubscribeTopic(topic) }
    }
}
