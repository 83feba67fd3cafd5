/*
 * Deferred callback giving the completion handler an exception from one fixed numeric code; invoke
 * returns null without a handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class UnholdError2(private val handler: CompletionHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800803))
    }
}
