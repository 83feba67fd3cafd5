/*
 * Zero-argument callback that unsubscribes one topic through the repository's MQTT client manager,
 * logging before the attempt.
 */
package app.auth.token;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnsubscribeOnClose implements Function0<Object> {
    public final String topic;
    public final MqttRepositoryImpl repository;

    public UnsubscribeOnClose(String topic, MqttRepositoryImpl repository) {
        this.topic = topic;
        this.repository = repository;
    }

    @Override
    public final Object invoke() {
        MqttRepositoryImpl repository = this.repository;
        String topic = this.topic;
        Log.i("MqttRepositoryImpl", "Unsubscribing from topic: " + topic + " via awaitClose");

        // Any Exception from the unsubscribe is logged and swallowed, so a failed unsubscribe does
        // not propagate and invoke still returns Unit.
        try {
            repository.getMqttClient().getMqttManager().unsubscribeTopic(topic);
        } catch (Exception e) {
            Log.e("MqttRepositoryImpl", "Error during unsubscribe in awaitClose for topic " + topic, e);
        }

        return Unit.INSTANCE;
    }
}
