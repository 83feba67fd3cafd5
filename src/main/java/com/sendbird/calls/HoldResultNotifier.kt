/*
 * Passes the error given at construction, which may be null, to the optional completion handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldResultNotifier(private val handler: CompletionHandler?, private val e: SendBirdException?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
