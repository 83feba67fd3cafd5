/*
 * Wires together the SDK's internal services for one app ID and exposes them as a single entry
 * point for authentication, direct calls, rooms, push handling and custom items. Each init call
 * builds a fresh client ID, an event dispatcher and receiver, a command sender (a CommandRouter by
 * default, wired to an API client and a WebSocket client), and a CallManager and RoomManager that
 * listen for dispatched events and socket liveness. Most operations need an authenticated user,
 * which authenticate sets from the server's response and deauthenticate clears on a background
 * thread. Results reach caller handlers through SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls.internal

import android.content.Context
import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.CallOptions
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallLogListQuery
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.ApiClient
import com.sendbird.calls.internal.client.CommandRouter
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventDispatcher
import com.sendbird.calls.internal.client.EventReceiver
import com.sendbird.calls.internal.client.WebSocketClient
import com.sendbird.calls.internal.command.AuthenticateRequest
import com.sendbird.calls.internal.command.AuthenticateResponse
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.PushAckRequest
import com.sendbird.calls.internal.command.RegisterPushTokenRequest
import com.sendbird.calls.internal.command.UnregisterAllPushTokensRequest
import com.sendbird.calls.internal.command.UnregisterPushTokenRequest
import com.sendbird.calls.internal.command.UpdatePushTokenRequest
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.directcall.CallManager
import com.sendbird.calls.internal.model.PushData
import com.sendbird.calls.internal.model.PushDeviceInfo
import com.sendbird.calls.internal.room.RoomManager
import com.sendbird.calls.internal.util.LogCollector
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.PushTokenCachePrefManager
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import com.sendbird.calls.shadow.com.google.gson.JsonParser
import java.util.UUID

/**
 * The primary constructor's init block builds the whole component graph at once, so every lateinit
 * field is set before any method can run.
 */
internal class SendBirdCallMain(private val context: Context, private var appId: String) : UserContainer {
    /**
     * Selects which host pair getApiHost and getWsHost build.
     */
    enum class Server {
        DEV, STAGING, PRODUCTION
    }

    companion object {
        /**
         * Shared by all instances and read only when hosts are built during init, so changing it
         * affects only later init calls.
         */
        internal var server = Server.PRODUCTION
    }

    /**
     * Regenerated on every init; handleFirebaseMessageData compares it with a push payload's
     * client_id to decide whether the push is addressed to this client.
     */
    private lateinit var clientId: String

    private lateinit var eventReceiver: EventReceiver
    internal lateinit var callManager: CallManager
        private set
    private lateinit var roomManager: RoomManager
    private var logCollector: LogCollector? = null

    private lateinit var commandSender: CommandSender
    private lateinit var pushTokenCachePrefManager: PushTokenCachePrefManager
    /**
     * Null means nobody is signed in; dial, push-token registration and deauthenticate all check
     * it first and report an error when it is null.
     */
    private var authenticatedUser: User? = null

    override val currentUser: User?
        get() = authenticatedUser

    internal val soundManager: SoundManager
        get() = callManager.soundManager

    internal val sendBirdCallListeners: Map<String, SendBirdCallListener?>?
        get() = callManager.sendBirdCallListeners

    /**
     * The primary constructor's init block runs first and builds everything with a default
     * CommandRouter; this call then rebuilds the whole graph around the given sender, so the
     * clientId and managers from the first pass are replaced.
     */
    constructor(context: Context, appId: String, commandSender: CommandSender) : this(context, appId) {
        this.init(context, this.getApiHost(appId), this.getWsHost(appId), commandSender)
    }

    init {
        this.init(context, appId)
    }

    /**
     * Embeds appId as a subdomain prefix; any value other than DEV or STAGING, which means
     * PRODUCTION, falls to the production host.
     */
    private fun getApiHost(appId: String): String {
        return when (server) {
            Server.DEV -> "https://api-" + appId + ".calls-dev.sendbirdtest.com"
            Server.STAGING -> "https://api-" + appId + ".calls-stg.sendbirdtest.com"
            else -> "https://api-$appId.calls.sendbird.com"
        }
    }

    private fun getWsHost(appId: String): String {
        return when (server) {
            Server.DEV -> "wss://ws-" + appId + ".calls-dev.sendbirdtest.com"
            Server.STAGING -> "wss://ws-" + appId + ".calls-stg.sendbirdtest.com"
            else -> "wss://ws-$appId.calls.sendbird.com"
        }
    }

    /**
     * Rebuilds with the stored context and appId; authenticate calls it after deauthenticate when
     * a different user signs in, so the new user gets fresh managers and a new client ID.
     */
    internal fun init() {
        init(context, appId)
    }

    /**
     * Stores appId first so that later calls to the no-argument init reuse it.
     */
    internal fun init(context: Context, appId: String) {
        this.appId = appId
        init(context, getApiHost(appId), getWsHost(appId))
    }

    /**
     * The order matters: the receiver must exist before the router is wired to it, and the
     * managers must be registered on the dispatcher and socket before any events arrive.
     */
    private fun init(
        context: Context,
        apiHost: String,
        wsHost: String,
        commandSender: CommandSender = CommandRouter()
    ) {
        Logger.v("[SendBirdCallMain] init(context: $context, apiHost: $apiHost, wsHost: $wsHost, commandSender: $commandSender)")

        this.clientId = UUID.randomUUID().toString()

        val eventDispatcher = EventDispatcher()
        this.eventReceiver = EventReceiver(context, eventDispatcher)

        val webSocketClient = WebSocketClient(wsHost, this.clientId)
        (commandSender as? CommandRouter)?.init(ApiClient(apiHost, clientId), webSocketClient, eventReceiver)
        this.commandSender = commandSender

        val callManager = CallManager(context, this.commandSender)
        // Both managers listen on the same dispatcher, so one incoming event can reach both of
        // them.
        eventDispatcher.listen(callManager.getEventListener())
        // Registers the manager to be told about socket liveness, and roomManager is registered
        // the same way below.
        webSocketClient.addAliveDelegate(callManager)
        this.callManager = callManager

        val roomManager = RoomManager(context, this.commandSender)
        eventDispatcher.listen(roomManager.getEventListener())
        webSocketClient.addAliveDelegate(roomManager)
        this.roomManager = roomManager

        pushTokenCachePrefManager = PushTokenCachePrefManager(context)

        logCollector = LogCollector(this.commandSender)
    }

    /**
     * Sends the cached push token again together with new device info; without a cached token
     * nothing is sent, because there is nothing to attach the info to.
     */
    private fun updatePushDeviceInfo(pushDeviceInfo: PushDeviceInfo) {
        val pushData = pushTokenCachePrefManager.pushData

        if (pushData == null) {
            Logger.v("[SendBirdCallMain] no saved push data.")
            return
        }

        // Does nothing when no user is signed in.
        authenticatedUser?.let { user ->
            val request = UpdatePushTokenRequest(user.userId, pushData.pushToken, pushDeviceInfo, pushData.pushTokenType)
            commandSender.send(request) { _: Command?, ce: SendBirdException? ->
                if (ce == null) {
                    // Caches the info only on success, so a failed update is retried on the next
                    // authenticate, where the new info still differs from the cached copy.
                    pushTokenCachePrefManager.putPushDeviceInfo(pushDeviceInfo)
                } else {
                    Logger.v("[SendBirdCallMain] failed to update push device info request.")
                }
            }
        }
    }

    /**
     * An empty identifier is ignored; otherwise the same listener is registered under the same key
     * in both managers.
     */
    internal fun addListener(identifier: String, listener: SendBirdCallListener) {
        if (identifier.isNotEmpty()) {
            callManager.addSendBirdCallListener(identifier, listener)
            roomManager.addSendBirdCallListener(identifier, listener)
        }
    }

    /**
     * Removes the listener from both managers but returns only the listener that roomManager
     * returned; an empty identifier returns null without touching either manager.
     */
    internal fun removeListener(identifier: String): SendBirdCallListener? {
        return if (identifier.isNotEmpty()) {
            callManager.removeSendBirdCallListener(identifier)
            roomManager.removeSendBirdCallListener(identifier)
        } else {
            null
        }
    }

    internal fun removeAllListener() {
        callManager.removeAllSendBirdCallListeners()
        roomManager.removeAllSendBirdCallListeners()
    }

    /**
     * Recording listeners exist only for direct calls, so roomManager is not involved.
     */
    internal fun addRecordingListener(identifier: String, listener: RecordingListener) {
        callManager.addRecordingListener(identifier, listener)
    }

    internal fun removeRecordingListener(identifier: String): RecordingListener? {
        return callManager.removeRecordingListener(identifier)
    }

    internal fun removeAllRecordingListeners() {
        callManager.removeAllRecordingListeners()
    }

    // call
    internal fun dial(
        calleeId: String,
        isVideoCall: Boolean,
        callOptions: CallOptions?,
        handler: DialHandler?
    ): DirectCall? {
        // A null callOptions becomes a default CallOptions, so DialParams always carries options.
        val dialParams = DialParams(calleeId)
            .setVideoCall(isVideoCall)
            .setCallOptions(callOptions ?: CallOptions())
        return dial(dialParams, handler)
    }

    internal fun getCall(callId: String?): DirectCall? {
        Logger.v("[SendBirdCallMain] getCall(callId: $callId)")
        return callManager.getCall(callId)
    }

    internal val incomingCalls: List<DirectCall>
        get() = callManager.getIncomingCalls().also {
            Logger.v("[SendBirdMain] getIncomingCalls() ${it.map { directCall -> directCall.callId}}}")
        }

    internal val ongoingCallCount: Int
        get() = callManager.getOngoingCallCount().also {
            Logger.v("[SendBirdMain] getOngoingCallCount() => $it")
        }

    internal val ongoingCalls: List<DirectCall>
        get() {
            Logger.v("[SendBirdMain] getOngoingCalls() ${callManager.getOngoingCalls().map { directCall -> directCall.callId }}}")
            return callManager.getOngoingCalls()
        }

    /**
     * Returns null and reports the error asynchronously when no user is signed in or the callee is
     * the signed-in user; otherwise callManager creates the call and handles the result.
     */
    internal fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        val user = authenticatedUser
        return when {
            user == null -> {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(null, SendBirdException.getSendBirdException(1800303))
                }
                null
            }
            params.calleeId == user.userId -> {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(null, SendBirdException.getSendBirdException(1800101))
                }
                null
            }
            else -> {
                callManager.dial(user, params, handler)
            }
        }
    }

    internal fun clearAllCalls() {
        callManager.clearAllCalls()
    }

    // authenticate/deauthenticate
    internal fun authenticate(
        appId: String,
        params: AuthenticateParams,
        handler: AuthenticateHandler?
    ) {
        Logger.v("[SendBirdCallMain] authenticate(appId: $appId)")

        if (appId.isEmpty()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException("APP ID"))
            }
            return
        }

        if (params.userId.isEmpty()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(null, SendBirdException.getSendBirdException("User ID"))
            }
            return
        }

        // Wrapped in a Runnable so that it can run at once for a first sign-in, or later inside
        // the deauthenticate callback when the user is switched.
        val sendingAuthenticateRequest = Runnable {
            val request = AuthenticateRequest(appId, params.userId, params.accessToken)
            commandSender.send(request) { command: Command?, e: SendBirdException? ->
                if (e != null) {
                    SendBirdCall.runOnThreadOption { handler?.onResult(null, e) }
                    return@send
                }
                // When there is no error but the reply is not an AuthenticateResponse, the handler
                // is never called.
                if (command is AuthenticateResponse) {
                    // The session token is set before the retrieval and push-info requests below,
                    // so those requests carry it.
                    command.sessionToken?.let { commandSender.setSessionToken(it) }
                    authenticatedUser = command.currentUser
                    command.statsInterval?.let { callManager.setStatsInterval(it) }
                    // Fetches commands that arrived while signed out; a null handler means nobody
                    // waits for the result.
                    callManager.retrieveCommands(null)
                    val pushDeviceInfo = PushDeviceInfo()
                    // only send device info when it differs from the cached one
                    if (pushDeviceInfo != pushTokenCachePrefManager.pushDeviceInfo) {
                        updatePushDeviceInfo(pushDeviceInfo)
                    }
                    // Reports the user only after the session and stats interval are in place, so
                    // the caller can use the SDK at once.
                    SendBirdCall.runOnThreadOption { handler?.onResult(currentUser, null) }
                }
            }
        }
        // There are three cases: nobody signed in (authenticate now), a different user (switch
        // users), or the same user (report success with no request).
        val user = authenticatedUser
        when {
            user == null -> {
                sendingAuthenticateRequest.run()
            }
            params.userId != user.userId -> {
                // another user is signed in: sign out, re-init, then authenticate
                deauthenticate(CompletionHandler {
                    init()
                    sendingAuthenticateRequest.run()
                })
            }
            else -> {
                // The same user signing in again gets the cached user back, and no request is
                // sent.
                SendBirdCall.runOnThreadOption { handler?.onResult(currentUser, null) }
            }
        }
    }

    internal fun deauthenticate(
        handler: CompletionHandler?
    ) {
        // Without a signed-in user this fails with an error code and nothing is torn down.
        if (authenticatedUser == null) {
            SendBirdCall.runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
            return
        }

        // Teardown runs off the caller's thread at top priority. Calls are ended before the sender
        // is destroyed so that end messages can still go out, and the user is cleared before the
        // callback so that authenticate's user-switch path sees a signed-out state when it
        // re-inits.
        val thread = Thread {
            callManager.endAllCalls()
            commandSender.destroy()
            authenticatedUser = null
            SendBirdCall.runOnThreadOption { handler?.onResult(null) }
        }
        thread.priority = Thread.MAX_PRIORITY
        thread.start()
    }

    internal fun retrieveMissedDirectCalls(
        handler: CompletionHandler?
    ) {
        callManager.retrieveCommands(handler)
    }

    // call-logs
    internal fun createDirectCallLogListQuery(params: DirectCallLogListQuery.Params?): DirectCallLogListQuery {
        // A null params becomes default Params; this instance is passed in as the UserContainer
        // that the query reads the current user from.
        return DirectCallLogListQuery.createDirectCallLogListQuery(commandSender, params ?: DirectCallLogListQuery.Params(), this)
    }

    // webhook
    internal fun handleFirebaseMessageData(data: Map<String, String>): Boolean {
        // Returns false only when the data has no sendbird_call entry or the push command cannot
        // be parsed; every other path, including a caught exception, returns true.
        val message = data["sendbird_call"] ?: return false
        try {
            val root = JsonParser.parseString(message).asJsonObject
            // Missing keys become null or empty strings, so an empty receiver_type matches no
            // target below and the push is then not forwarded.
            val sessionKey = if (root.has("session_key")) root["session_key"].asJsonObject else null
            val commandJson = if (root.has("command")) root["command"].asJsonObject else null
            val clientId = if (root.has("client_id")) root["client_id"].asString else ""
            val receiverType = if (root.has("receiver_type")) root["receiver_type"].asString else ""
            val pushTrackingId = if (root.has("push_tracking_id") && !root["push_tracking_id"].isJsonNull) root["push_tracking_id"].asString else ""
            // whether the push is addressed to this client
            val foreground = receiverType == "user" ||
                (receiverType == "client" && this.clientId == clientId) ||
                (receiverType == "sibling" && this.clientId != clientId)
            // The acknowledgement is sent whether or not the push targets this client, and before
            // the command is parsed.
            if (pushTrackingId.isNotBlank() && sessionKey != null) {
                handlePushAckData(pushTrackingId, sessionKey)
            }
            if (foreground && commandJson != null) {
                val pushCommand = CommandFactory.parsePushCommand(commandJson)
                if (pushCommand == null) {
                    Logger.e("[SendBirdCallMain] failed to parse FCM command.")
                    return false
                }
                // Hands the parsed command to the sender, which routes it just as if it had come
                // from the server.
                commandSender.onPushMessageReceived(pushCommand)
            }
        } catch (e: Exception) {
            // Malformed JSON, or a field of the wrong type, lands here; the error is printed and
            // the method still returns true.
            e.printStackTrace()
        }
        return true
    }

    internal fun handleHmsMessageData(data: Map<String, String>): Boolean {
        // HMS payloads use the same data map format, so they share the FCM path.
        return handleFirebaseMessageData(data)
    }

    /**
     * Expects the push command wrapped under a sendbird_call key; input without that key is
     * ignored and returns true.
     */
    internal fun handleWebhookCommand(command: String): Boolean {
        try {
            val root = JsonParser.parseString(command).asJsonObject
            if (root.has("sendbird_call")) {
                val commandJson = root["sendbird_call"].asJsonObject
                val pushCommand = CommandFactory.parsePushCommand(commandJson)
                if (pushCommand == null) {
                    Logger.e("[SendBirdCallMain] failed to parse webhook command.")
                    return false
                }
                commandSender.onPushMessageReceived(pushCommand)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Missing session-key fields and a missing cached push token all become empty strings, so an
     * acknowledgement is always built.
     */
    private fun handlePushAckData(pushTrackingId: String, sessionKeyJson: JsonObject) {
        val key = if (sessionKeyJson.has("key")) sessionKeyJson["key"].asString else ""
        val shortLivedToken = if (sessionKeyJson.has("vier_key")) sessionKeyJson["vier_key"].asString else ""
        val pushToken = pushTokenCachePrefManager.pushData?.pushToken ?: ""
        val request = PushAckRequest(pushTrackingId, pushToken, key, shortLivedToken)
        // Sent with no callback, so a failure here is neither reported nor retried.
        commandSender.send(request, null)
    }

    /**
     * Requires commandSender to be a CommandRouter, since the cast is unchecked; this holds unless
     * a different sender was passed to the secondary constructor.
     */
    internal fun connectWebSocket(listener: (() -> Unit)?) {
        (commandSender as CommandRouter).connectWebSocket(listener)
    }

    internal fun disconnectWebSocket() {
        (commandSender as CommandRouter).disconnectWebSocket()
    }

    internal fun setApiOnlyMode(enable: Boolean) {
        (commandSender as CommandRouter).setApiOnlyMode(enable)
    }

    internal fun simulateReceivingCancelPushCommand(command: CancelPushCommand) {
        // Feeds the command straight to the event receiver, skipping the network, so the managers
        // react as if a cancel push had arrived.
        eventReceiver.dispatch(command)
    }

    /**
     * A null token and a missing user each fail fast with different errors; device info is
     * captured before the request, so the cached copy matches exactly what was sent.
     */
    internal fun registerPushToken(pushToken: String?, unique: Boolean, type: PushTokenType, handler: CompletionHandler?) {
        if (pushToken == null) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(SendBirdException.getSendBirdException("Push Token"))
            }
            return
        }

        val pushDeviceInfo = PushDeviceInfo()

        authenticatedUser?.let { user ->
            commandSender.send(
                RegisterPushTokenRequest(user.userId, pushToken, unique, pushDeviceInfo, type)
            ) { _: Command?, ce: SendBirdException? ->
                if (ce == null) {
                    // Caching the token here is what later lets updatePushDeviceInfo and
                    // handlePushAckData resend or use it.
                    val pushData = PushData(pushToken, type)
                    pushTokenCachePrefManager.putPushData(pushData)
                    pushTokenCachePrefManager.putPushDeviceInfo(pushDeviceInfo)
                }
                SendBirdCall.runOnThreadOption { handler?.onResult(ce) }
            }
        } ?: run {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(SendBirdException.getSendBirdException(1800303))
            }
        }
    }

    internal fun unregisterPushToken(
        pushToken: String?,
        type: PushTokenType,
        handler: CompletionHandler?
    ) {
        // Unlike registerPushToken, the whole handler dispatch is skipped when the handler is
        // null.
        if (pushToken == null) {
            handler?.run {
                SendBirdCall.runOnThreadOption { onResult(SendBirdException.getSendBirdException("Push Token")) }
            }
            return
        }

        authenticatedUser?.let { user ->
            commandSender.send(
                UnregisterPushTokenRequest(user.userId, pushToken, type)
            ) { _: Command?, ce: SendBirdException? ->
                if (ce == null) {
                    // Both cached items are cleared only after the server confirms, so a failed
                    // unregister leaves the cache as it was.
                    pushTokenCachePrefManager.removePushData()
                    pushTokenCachePrefManager.removePushDeviceInfo()
                }
                SendBirdCall.runOnThreadOption { handler?.onResult(ce) }
            }
        } ?: run {
            SendBirdCall.runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
        }
    }

    /**
     * Clears the same cache on success as unregisterPushToken does, because every token of this
     * type is now gone for the user.
     */
    internal fun unregisterAllPushTokens(type: PushTokenType, handler: CompletionHandler?) {
        authenticatedUser?.let { user ->
            commandSender.send(
                UnregisterAllPushTokensRequest(user.userId, type))
            { _: Command?, ce: SendBirdException? ->
                if (ce == null) {
                    pushTokenCachePrefManager.removePushData()
                    pushTokenCachePrefManager.removePushDeviceInfo()
                }
                SendBirdCall.runOnThreadOption { handler?.onResult(ce) }
            }
        } ?: run {
            SendBirdCall.runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(1800303)) }
        }
    }

    // custom items
    internal fun updateCustomItems(callId: String, customItems: Map<String, String>, handler: CustomItemsHandler?) {
        // A call held locally updates through its own object; an unknown call ID is sent straight
        // to the server.
        val call = callManager.getCall(callId)
        if (call != null) {
            call.updateCustomItems(customItems, handler)
        } else {
            commandSender.send(UpdateCustomItemsRequest(callId, customItems)) { command, le ->
                if (command is UpdateCustomItemsResponse) {
                    SendBirdCall.runOnThreadOption { handler?.onResult(command.customItems, command.updatedKeys, le) }
                } else {
                    // Any reply that is not the expected response type is reported with one fixed
                    // error code, and the sender's own error, if any, is not passed on.
                    SendBirdCall.runOnThreadOption { handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208)) }
                }
            }
        }
    }

    /**
     * The same local-then-server routing as updateCustomItems; a null key set is passed through
     * unchanged.
     */
    internal fun deleteCustomItems(callId: String, customItemKeys: Set<String>?, handler: CustomItemsHandler?) {
        val call = callManager.getCall(callId)
        if (call != null) {
            call.deleteCustomItems(customItemKeys, handler)
        } else {
            commandSender.send(DeleteCustomItemsRequest(callId, customItemKeys)) { command, le ->
                if (command is DeleteCustomItemsResponse) {
                    SendBirdCall.runOnThreadOption { handler?.onResult(command.customItems, command.deletedKeys, le) }
                } else {
                    SendBirdCall.runOnThreadOption { handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208)) }
                }
            }
        }
    }

    internal fun deleteAllCustomItems(callId: String, handler: CustomItemsHandler?) {
        // A null key set is how a delete of all items is expressed.
        deleteCustomItems(callId, null, handler)
    }

    // rooms
    internal fun createRoom(params: RoomParams, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] createRoom(params: $params)")
        // Room work is handed to roomManager entirely; this class only logs the call.
        roomManager.createRoom(params, handler)
    }

    internal fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] fetchRoomById(roomId: $roomId)")
        roomManager.fetchRoomById(roomId, handler)
    }

    internal fun getCachedRoomById(roomId: String): Room? {
        Logger.v("[SendBirdCallMain] getCachedRoomById(roomId: $roomId)")
        return roomManager.getCachedRoomById(roomId)
    }

    internal fun getRoomInvitation(roomInvitationId: String): RoomInvitation? {
        return roomManager.getRoomInvitation(roomInvitationId)
    }

    /**
     * The query gets the sender for its requests and roomManager so that fetched rooms can go
     * through the room cache.
     */
    internal fun createRoomListQuery(params: RoomListQuery.Params): RoomListQuery {
        Logger.v("[SendBirdCallMain] createRoomListQuery(params: $params)")
        return RoomListQuery.createRoomListQuery(params, commandSender, roomManager)
    }
}
