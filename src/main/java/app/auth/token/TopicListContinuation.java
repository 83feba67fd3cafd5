/*
 * Holds the resumable frame of TrackingEventBufferRepositoryImpl.updateAsSentStatus, including a
 * topic list and an index; invokeSuspend records the resumed value, sets the sign bit of state,
 * and re-enters updateAsSentStatus with a null first argument and this frame.
 */
package app.auth.token;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TopicListContinuation extends ContinuationImpl {
    public final TrackingEventBufferRepositoryImpl owner;
    public boolean done;
    public Object result;
    public int state;
    public List topics;
    public int index;
    public int label;

    public TopicListContinuation(TrackingEventBufferRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.updateAsSentStatus(null, this);
    }
}
