/*
 * Holds the resumable frame of TrackingEventBufferRepositoryImpl.updateFailedStatus, including a
 * topic list and an index; invokeSuspend records the resumed value, sets the sign bit of state,
 * and re-enters updateFailedStatus with a null first argument and this frame.
 */
package app.auth.token;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchListContinuation extends ContinuationImpl {
    public final TrackingEventBufferRepositoryImpl owner;
    public boolean done;
    public List topics;
    public Object result;
    public int index;
    public int state;
    public int label;

    public FetchListContinuation(TrackingEventBufferRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.updateFailedStatus(null, this);
    }
}
