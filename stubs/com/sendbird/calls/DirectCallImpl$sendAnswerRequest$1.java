// Stand-in for the calls SDK's compiled retry step of DirectCallImpl.sendAnswerRequest (not
// rebuilt): sends the answer again with its attempt count.
package com.sendbird.calls;

import com.sendbird.calls.internal.command.directcall.AnswerRequest;

public final class DirectCallImpl$sendAnswerRequest$1 {
    private DirectCallImpl$sendAnswerRequest$1() {}

    public static void scheduleAnswerRetry(DirectCallImpl impl, AnswerRequest request, int attempt) {
        impl.sendAnswerRequest(request, attempt);
    }
}
