/*
 * Holds the resumable frame of TrackingEventBufferRepositoryImpl.enqueue, with topic, qos and
 * clientId slots; invokeSuspend records the resumed value, sets the sign bit of state, and
 * re-enters enqueue with two null arguments and this frame.
 */
package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SubscribeContinuation extends ContinuationImpl {
    public final TrackingEventBufferRepositoryImpl owner;
    public String topic;
    public int qos;
    public String clientId;
    public Object result;
    public boolean subscribed;
    public int label;
    public int state;

    public SubscribeContinuation(TrackingEventBufferRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.enqueue(null, null, this);
    }
}
