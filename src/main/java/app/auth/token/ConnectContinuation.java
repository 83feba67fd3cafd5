package app.auth.token;

import p5.c_2;

public final class ConnectContinuation extends c_2 {
    public final TrackingEventBufferRepositoryImpl owner;
    public int label;
    public Object result;
    public boolean connected;
    public int retries;
    public int state;

    public ConnectContinuation(TrackingEventBufferRepositoryImpl owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        // The sign bit on state marks a resume. clearSentBuffers is re-entered with this object
        // and its saved fields.
        this.state |= Integer.MIN_VALUE;
        return this.owner.clearSentBuffers(this);
    }
}
