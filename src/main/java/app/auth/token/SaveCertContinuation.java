/*
 * Holds the resumable frame of CertificateRepositoryImpl.clearCertificate; on resume it stores the
 * delivered value, sets the sign bit of state, and calls clearCertificate again with this frame.
 */
package app.auth.token;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveCertContinuation extends ContinuationImpl {
    public final CertificateRepositoryImpl owner;
    public Object result;
    public int state;

    public SaveCertContinuation(CertificateRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        this.result = suspendResult;
        this.state |= Integer.MIN_VALUE;
        return this.owner.clearCertificate(this);
    }
}
