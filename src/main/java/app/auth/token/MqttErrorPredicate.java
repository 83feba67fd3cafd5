/*
 * Singleton Function1 that answers whether its argument is an MqttException, returning a boxed
 * Boolean; a null argument yields false.
 */
package app.auth.token;

import kotlin.jvm.functions.Function1;
import org.eclipse.paho.client.mqttv3.MqttException;

public final class MqttErrorPredicate implements Function1<Object, Object> {
    public static final MqttErrorPredicate INSTANCE;

    static {
        INSTANCE = new MqttErrorPredicate();
    }

    @Override
    public final Object invoke(Object obj) {
        return obj instanceof MqttException;
    }
}
