/*
 * Reports to the optional recording handler a null result with the error for code 1800612.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class RecordingStartedCallback3(private val handler: RecordingStartedHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800612))
    }
}
