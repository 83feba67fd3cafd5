/*
 * Completes the optional handler with the error for code 1800401; a null handler makes it a no-op.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SelectVideoDeviceFailureCallback(private val handler: CompletionHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800401))
    }
}
