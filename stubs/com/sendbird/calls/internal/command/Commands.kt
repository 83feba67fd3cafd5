// Stand-in for the calls SDK's commands, com.sendbird.calls.internal.command (a hosted calling
// service, not rebuilt): the base command, API requests and their HTTP methods, room requests and
// responses, and the authentication and push-token requests as plain values. JSON goes through Gson.
package com.sendbird.calls.internal.command

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sendbird.calls.User
import com.sendbird.calls.internal.PushTokenType
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.model.PushDeviceInfo

abstract class Command

/** A command whose answer is a [T]. */
interface Respondable<T>

abstract class ApiRequest : Command() {
    enum class HttpRequestMethod { GET, PUT, POST, DELETE }

    abstract val url: String
    abstract val method: HttpRequestMethod
    abstract val isSessionTokenRequired: Boolean
    abstract val payload: String
    abstract val responseClass: Class<*>
}

abstract class RoomRequest : ApiRequest()

open class RoomResponse : Command()

object CommandFactory {
    val gson = Gson()

    /** The command a push carries, by its "cmd" field; null for one this stand-in does not know. */
    fun parsePushCommand(json: JsonObject): Command? {
        val cmd = json.get("cmd")?.takeIf { it.isJsonPrimitive }?.asString
        val callId = json.get("call_id")?.takeIf { it.isJsonPrimitive }?.asString
        return if (cmd == CancelPushCommand.CMD && callId != null) CancelPushCommand(callId) else null
    }
}

class AuthenticateRequest(val appId: String, val userId: String, val accessToken: String?) : Command()

class AuthenticateResponse(val sessionToken: String?, val currentUser: User?, val statsInterval: Int?) : Command()

class PushAckRequest(val pushTrackingId: String, val pushToken: String, val key: String, val shortLivedToken: String) : Command()

class RegisterPushTokenRequest(
    val userId: String,
    val pushToken: String,
    val unique: Boolean,
    val pushDeviceInfo: PushDeviceInfo,
    val type: PushTokenType
) : Command()

class UnregisterPushTokenRequest(val userId: String, val pushToken: String, val type: PushTokenType) : Command()

class UnregisterAllPushTokensRequest(val userId: String, val type: PushTokenType) : Command()

class UpdatePushTokenRequest(
    val userId: String,
    val pushToken: String,
    val pushDeviceInfo: PushDeviceInfo,
    val type: PushTokenType
) : Command()
