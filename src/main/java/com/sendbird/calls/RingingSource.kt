/*
 * Maps wire strings to ringing sources; from returns null for null or unmatched strings.
 */
package com.sendbird.calls

enum class RingingSource(val value: String) {
    PUSH("push"),

    RETRIEVAL("cmd_retrieving"),

    WEBSOCKET("ws");

    companion object {
        internal fun from(value: String?): RingingSource? {
            return values().firstOrNull { it.value == value }
        }
    }
}
