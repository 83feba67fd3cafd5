/*
 * Resends a failed offer request. On error, the call's executor runs sendOfferRequest again after
 * 2500 ms with the counter plus one. A reply with no error is ignored.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.OfferRequest
import java.util.concurrent.TimeUnit

internal class SendOfferRequestCallback(private val retryCounter: Int,
                                        private val directCall: DirectCallImpl,
                                        private val request: OfferRequest) :
    (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // From counter 0 this allows 12 retries, 13 sends in all, with 12 × 2.5 = 30 seconds of
        // waiting.
        if (e != null && retryCounter < 12) {
            // Skipping a shut-down executor avoids a RejectedExecutionException and stops further
            // retries.
            if (!directCall.scheduledExecutorService.isShutdown) {
                directCall.scheduledExecutorService.schedule(
                    Runnable { directCall.sendOfferRequest(request, retryCounter + 1) },
                    2500L,
                    TimeUnit.MILLISECONDS
                )
            }
        }
    }
}
