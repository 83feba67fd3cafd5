/*
 * Deferred callback that reports completion with a null error, unlike the variants that carry a
 * stored exception.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class StopScreenShareResult5(private val handler: CompletionHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(null)
    }
}
