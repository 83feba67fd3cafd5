/*
 * Deferred callback reporting a failed recording start to the handler: a null recording ID plus an
 * exception from one fixed code.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class NotifyRecordingStartedError4(private val handler: RecordingStartedHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800611))
    }
}
