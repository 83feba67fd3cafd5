// Stand-in for the calls SDK's logging, com.sendbird.calls.internal.util.Logger and LogCollector
// (a hosted calling service, not rebuilt): lines go to Android's log under the tag "SendBirdCall".
package com.sendbird.calls.internal.util

import android.util.Log
import com.sendbird.calls.internal.client.CommandSender

object Logger {
    private const val TAG = "SendBirdCall"

    fun v(message: String) { Log.v(TAG, message) }
    fun d(message: String) { Log.d(TAG, message) }
    fun i(message: String) { Log.i(TAG, message) }
    fun e(message: String) { Log.e(TAG, message) }
}

/** Would send collected logs to the service through [commandSender]. */
class LogCollector(val commandSender: CommandSender)
