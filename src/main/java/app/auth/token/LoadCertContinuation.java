package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadCertContinuation extends ContinuationImpl {
    public final CertificateRepositoryImpl owner;
    public int state;
    public Object result;
    public String alias;

    public LoadCertContinuation(CertificateRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        // The sign bit on state marks a resume. hasValidCertificateForRider is re-entered with a
        // null argument, and the saved alias is held here.
        this.state |= Integer.MIN_VALUE;
        return this.owner.hasValidCertificateForRider(null, this);
    }
}
