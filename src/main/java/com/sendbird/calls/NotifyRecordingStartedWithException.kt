/*
 * Deferred callback passing a caller-supplied exception, with a null recording ID, to the
 * recording-started handler when one is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class NotifyRecordingStartedWithException(private val handler: RecordingStartedHandler?, private val e: SendBirdException) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, e)
    }
}
