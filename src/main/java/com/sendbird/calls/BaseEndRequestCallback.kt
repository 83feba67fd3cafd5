/*
 * Completes a call-ending request by handing its outcome to the call's state manager. On success
 * the server's reply command is passed on unchanged. On failure a new response of the type
 * matching the request is created and passed with the error. Request types other than the seven
 * handled ones return without notifying the state manager at all.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse

/**
 * The request held here decides which response type is built on failure.
 */
internal class BaseEndRequestCallback(private val request: BaseEndRequest,
                                      private val directCall: DirectCallImpl) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // A null command with no error also takes this branch, and the built response is then
        // delivered with a null error.
        if (command == null || e != null) {
            // On failure, feed the matching end response to the state manager together with the error
            when (request) {
                is CancelRequest -> directCall.stateManager.handleReceivedCommand(
                    CancelResponse(),
                    e
                )
                is DeclineRequest -> directCall.stateManager.handleReceivedCommand(
                    DeclineResponse(),
                    e
                )
                is NoAnswerRequest -> directCall.stateManager.handleReceivedCommand(
                    NoAnswerResponse(),
                    e
                )
                is EndRequest -> directCall.stateManager.handleReceivedCommand(
                    EndResponse(),
                    e
                )
                is UnknownEndRequest -> directCall.stateManager.handleReceivedCommand(
                    UnknownEndResponse(), e
                )
                is TimeoutRequest -> directCall.stateManager
                    .handleReceivedCommand(
                        TimeoutResponse(),
                        e
                    )
                is ConnectionLostRequest -> directCall.stateManager.handleReceivedCommand(
                    ConnectionLostResponse(), e
                )
                else -> return
            }
        } else {
            // Reached only with a non-null command and no error, so the reply goes through as
            // received.
            directCall.stateManager.handleReceivedCommand(
                command
            )
        }
    }
}
