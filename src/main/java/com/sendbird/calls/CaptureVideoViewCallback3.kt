/*
 * Reports a failed capture to the optional handler as a null result with the error for code
 * 1800631.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewCallback3(private val handler: CaptureVideoViewHandler?) :
    () -> Unit? {
    override fun invoke(): Unit? {
        return handler?.onCaptured(null, SendBirdException.getSendBirdException(1800631))
    }
}
