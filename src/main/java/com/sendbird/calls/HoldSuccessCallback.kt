/*
 * Completes the optional handler with a null error; does nothing without a handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldSuccessCallback(private val handler: CompletionHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(null)
    }
}
