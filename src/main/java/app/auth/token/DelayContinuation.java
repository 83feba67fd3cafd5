package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayContinuation extends ContinuationImpl {
    public final TokenRepositoryImpl owner;
    public Object result;
    public int state;
    public long delayMillis;

    public DelayContinuation(TokenRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        // The sign bit on state marks a resume. getIdToken is re-entered with this object, and
        // its saved delayMillis is held here.
        this.state |= Integer.MIN_VALUE;
        return this.owner.getIdToken(this);
    }
}
