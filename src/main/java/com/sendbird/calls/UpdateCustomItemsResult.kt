/*
 * Deferred callback forwarding the stored custom items, affected keys and error unchanged to the
 * handler; any of the three may be null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class UpdateCustomItemsResult(private val handler: CustomItemsHandler?, private val result: Map<String, String>?, private val affectedKeys: List<String>?, private val e: SendBirdException?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onResult(result, affectedKeys, e)
    }
}
