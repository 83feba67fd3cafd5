/*
 * Deferred failure report to the custom-items handler: null items and keys, with an exception
 * built from the string "callId" rather than a code.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class UpdateCustomItemsError1(private val handler: CustomItemsHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
    }
}
