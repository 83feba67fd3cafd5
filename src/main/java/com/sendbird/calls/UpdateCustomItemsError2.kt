/*
 * Deferred failure report to the custom-items handler: null items and affected keys plus an
 * exception from one fixed numeric code.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class UpdateCustomItemsError2(private val handler: CustomItemsHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208))
    }
}
