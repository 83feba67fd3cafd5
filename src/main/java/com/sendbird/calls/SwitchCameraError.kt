/*
 * Deferred callback handing the completion handler an exception built from one fixed numeric code;
 * a no-op without a handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SwitchCameraError(private val handler: CompletionHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800401))
    }
}
