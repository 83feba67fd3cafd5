// Stand-in for the calls SDK's call commands, com.sendbird.calls.internal.command.directcall (a
// hosted calling service, not rebuilt): the end requests and the end responses with the result
// each gives a call, hold, signaling (answer/offer), push-cancel and custom-item commands, as plain values.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Command

abstract class BaseEndRequest(val callId: String) : Command()

class CancelRequest(callId: String) : BaseEndRequest(callId)
class ConnectionLostRequest(callId: String) : BaseEndRequest(callId)
class DeclineRequest(callId: String) : BaseEndRequest(callId)
class EndRequest(callId: String) : BaseEndRequest(callId)
class NoAnswerRequest(callId: String) : BaseEndRequest(callId)
class TimeoutRequest(callId: String) : BaseEndRequest(callId)
class UnknownEndRequest(callId: String) : BaseEndRequest(callId)

/** An answer that ends a call with [endResult]. */
abstract class BaseEndResponse(val endResult: DirectCallEndResult) : Command()

class CancelResponse : BaseEndResponse(DirectCallEndResult.CANCELED)
class ConnectionLostResponse : BaseEndResponse(DirectCallEndResult.CONNECTION_LOST)
class DeclineResponse : BaseEndResponse(DirectCallEndResult.DECLINED)
class EndResponse : BaseEndResponse(DirectCallEndResult.COMPLETED)
class NoAnswerResponse : BaseEndResponse(DirectCallEndResult.NO_ANSWER)
class TimeoutResponse : BaseEndResponse(DirectCallEndResult.TIMED_OUT)
class UnknownEndResponse : BaseEndResponse(DirectCallEndResult.UNKNOWN)

/** The service's answer to a hold: whether it was relayed, and who holds the call. */
class HoldResponse(val isRelayed: Boolean, val holdedBy: Set<String>) : Command()

abstract class SignalingRequest(val callId: String, val sdp: String) : Command()
class AnswerRequest(callId: String, sdp: String) : SignalingRequest(callId, sdp)
class OfferRequest(callId: String, sdp: String) : SignalingRequest(callId, sdp)

/** The service withdraws a call it had pushed. */
class CancelPushCommand(val callId: String) : Command() {
    companion object {
        const val CMD = "cancel"
    }
}

class UpdateCustomItemsRequest(val callId: String, val customItems: Map<String, String>) : Command()
class UpdateCustomItemsResponse(val customItems: Map<String, String>?, val updatedKeys: List<String>?) : Command()
class DeleteCustomItemsRequest(val callId: String, val customItemKeys: Set<String>?) : Command()
class DeleteCustomItemsResponse(val customItems: Map<String, String>?, val deletedKeys: List<String>?) : Command()
