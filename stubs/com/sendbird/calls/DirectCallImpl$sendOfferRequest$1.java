// Stand-in for the calls SDK's compiled retry step of DirectCallImpl.sendOfferRequest (not
// rebuilt): sends the offer again with its attempt count.
package com.sendbird.calls;

import com.sendbird.calls.internal.command.directcall.OfferRequest;

public final class DirectCallImpl$sendOfferRequest$1 {
    private DirectCallImpl$sendOfferRequest$1() {}

    public static void scheduleOfferRetry(DirectCallImpl impl, OfferRequest request, int attempt) {
        impl.sendOfferRequest(request, attempt);
    }
}
