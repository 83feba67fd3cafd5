/*
 * Deferred callback handing the stored exception to the completion handler; invoke returns null
 * when no handler is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class StopScreenShareResult4(private val handler: CompletionHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
