/*
 * Deferred callback passing the completion handler an exception built from one fixed numeric code,
 * skipped when the handler is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class UnholdError1(private val handler: CompletionHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800802))
    }
}
