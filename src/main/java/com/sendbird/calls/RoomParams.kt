/*
 * Holds a room's type and its custom string items, set through a chainable setter.
 */
package com.sendbird.calls

class RoomParams(
    val roomType: RoomType
) {
    internal var customItems = mapOf<String, String>()

    fun setCustomItems(customItems: Map<String, String>) = customItems
        .apply { this@RoomParams.customItems = this }
        .let { this }
}
