// Stand-in for the calls SDK's helpers, com.sendbird.calls.internal.util.ExtensionsKt (a hosted
// calling service, not rebuilt).
package com.sendbird.calls.internal.util

import android.os.Handler
import android.os.Looper
import callbacks.ListenerCallback

const val emptyJson = "{}"

fun <T> MutableCollection<T>.addIfNotNull(item: T?) {
    if (item != null) add(item)
}

/** Hands [text] to [listener] later on the main thread. */
fun postToListener(text: String, listener: ListenerCallback) {
    Handler(Looper.getMainLooper()).post { listener.onMessage(text) }
}

/** Hands [text] to [listener] now. */
fun sendToListener(text: String, listener: ListenerCallback) {
    listener.onMessage(text)
}
