package app.auth.token;

import java.security.KeyStore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyStoreContinuation extends ContinuationImpl {
    public final MqttRepositoryImpl owner;
    public Object result;
    public int label;
    public KeyStore keyStore;
    public String alias;
    public int state;

    public KeyStoreContinuation(MqttRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        // The sign bit on state marks a resume. verifySpkiPin is re-entered on the
        // owner, placeholder arguments and this object.
        this.state |= Integer.MIN_VALUE;
        return this.owner.verifySpkiPin(null, 0, null, this);
    }
}
