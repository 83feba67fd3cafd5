/*
 * Deferred callback reporting a failed recording start: a null recording ID and an exception from
 * one fixed code, skipped without a handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class NotifyRecordingStartedError6(private val handler: RecordingStartedHandler?) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800614))
    }
}
