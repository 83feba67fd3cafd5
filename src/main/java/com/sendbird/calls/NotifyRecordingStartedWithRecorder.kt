/*
 * Deferred success callback that reads the recorder's recordingId at invoke time, not at
 * construction, and passes it with a null error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.pc.Recorder

internal class NotifyRecordingStartedWithRecorder(private val handler: RecordingStartedHandler?, private val recorder: Recorder) : () -> Unit? {

    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(recorder.recordingId, null)
    }
}
