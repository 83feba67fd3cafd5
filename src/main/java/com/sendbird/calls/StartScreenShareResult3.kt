/*
 * Deferred callback forwarding the stored exception to the completion handler; the safe call makes
 * a missing handler a no-op.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class StartScreenShareResult3(private val handler: CompletionHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
