/*
 * Deferred callback that delivers the captured exception to the completion handler, returning null
 * if the handler is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class StartScreenShareResult2(private val handler: CompletionHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
