/*
 * Keeps the suspended state of MqttConnectionCollector.connectMqtt3, including a connection state
 * and a timestamp. On resumption it stores the result, flags the label and re-enters connectMqtt3
 * with a null first argument and itself as continuation.
 */
package app.tracking2;

import app.mqtt.state.ConnectionState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    public ConnectionState state;
    public long timestamp;
    public Object result;
    public int label;
    public final MqttConnectionCollector owner;

    public UpdateContinuation(MqttConnectionCollector mqttConnectionCollector, Continuation continuation) {
        super(continuation);
        this.owner = mqttConnectionCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // marks this continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.connectMqtt3(null, this);
    }
}
