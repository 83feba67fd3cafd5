/*
 * Deferred callback handing the stored exception to the completion handler; invoke yields null
 * instead of Unit without a handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class StartScreenShareResult5(private val handler: CompletionHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
