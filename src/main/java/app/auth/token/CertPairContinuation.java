/*
 * Holds the resumable frame of CertificateRepositoryImpl.provisionCertificate, with fields for
 * values it keeps across suspensions.
 */
package app.auth.token;

import kotlin.Result;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import th.co.solbevia.lastmile.domain.model.CertPair;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CertPairContinuation extends ContinuationImpl {
    public final CertificateRepositoryImpl owner;
    public Object result;
    public int attempt;
    public int label;
    public int state;
    public CertPair certPair;
    public String endpoint;
    public String clientId;

    public CertPairContinuation(CertificateRepositoryImpl owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object suspendResult) {
        // The resumed value is stored before re-entry so provisionCertificate can read it from
        // result.
        this.result = suspendResult;
        // The sign bit on state marks a resume of provisionCertificate.
        this.state |= Integer.MIN_VALUE;
        Object res = this.owner.provisionCertificate(null, 0, this);

        // A suspended call hands COROUTINE_SUSPENDED straight back so the caller suspends too; any
        // finished value is passed through p5.ResultBox.box instead.
        if (res == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return res;
        }
        return p5.ResultBox.box(res);
    }
}
