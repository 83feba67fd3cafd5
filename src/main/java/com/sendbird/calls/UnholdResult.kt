/*
 * Deferred callback forwarding the exception captured at construction to the completion handler
 * when one is present.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class UnholdResult(private val handler: CompletionHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
