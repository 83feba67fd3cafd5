package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
    public final ConfigRepositoryImpl owner;
    public Object result;
    public int state;

    public ConfigContinuation(ConfigRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        // The sign bit on state marks a resume. getAppConfig is re-entered with this object.
        this.state |= Integer.MIN_VALUE;
        return this.owner.getAppConfig(this);
    }
}
