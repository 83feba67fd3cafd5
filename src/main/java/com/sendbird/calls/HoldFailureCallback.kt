/*
 * Completes the optional handler with the error for code 1800801; a null handler makes it a no-op.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldFailureCallback(private val handler: CompletionHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800801))
    }
}
