/*
 * Holds the resumable frame of TrackingEventBufferRepositoryImpl.clearSentBuffers; on resume it
 * records the delivered value in result, sets the sign bit of state, and calls clearSentBuffers
 * again with this frame.
 */
package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public final TrackingEventBufferRepositoryImpl owner;
    public int label;
    public Object result;
    public boolean connected;
    public int retries;
    public int state;

    public ConnectContinuation(TrackingEventBufferRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.clearSentBuffers(this);
    }
}
