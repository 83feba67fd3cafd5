/*
 * Reports a failure to the optional handler with null items and keys and an error built from the
 * string "callId".
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsCallback(private val handler: CustomItemsHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
    }
}
