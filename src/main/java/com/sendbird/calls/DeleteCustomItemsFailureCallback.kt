/*
 * Reports a failure to the optional handler with null items, null affected keys and the error for
 * code 1800208.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsFailureCallback(private val handler: CustomItemsHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208))
    }
}
