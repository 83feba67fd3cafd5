// Stand-in for the calls SDK's transport, com.sendbird.calls.internal.client (a hosted calling
// service, not rebuilt): the command sender and its router, the API and websocket clients, and the
// event receiver and dispatcher. The router has no connection to the service, so each request it
// is given fails as not sent; events fed to the receiver reach the dispatcher's listeners.
package com.sendbird.calls.internal.client

import android.content.Context
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.util.Logger

interface CommandSender {
    fun send(command: Command, callback: ((Command?, SendBirdException?) -> Unit)?)
    fun setSessionToken(sessionToken: String)
    fun destroy()
    fun onPushMessageReceived(command: Command)
}

class ApiClient(val apiHost: String, val clientId: String)

/** Kept by the websocket client to hear that the connection lives. */
interface AliveDelegate

class WebSocketClient(val wsHost: String, val clientId: String) {
    private val aliveDelegates = ArrayList<AliveDelegate>()
    var isConnected = false
        private set

    fun addAliveDelegate(delegate: AliveDelegate) {
        aliveDelegates.add(delegate)
    }

    /**
     * isConnected is never set true, so connect always returns false. As a result,
     * CommandRouter.connectWebSocket never invokes its listener, whereas the SDK's client opens a
     * socket to wsHost.
     */
    fun connect(): Boolean {
        Logger.e("[WebSocketClient] no connection to $wsHost")
        return isConnected
    }

    fun disconnect() {
        isConnected = false
    }
}

fun interface EventListener {
    fun onEvent(command: Command)
}

class EventDispatcher {
    private val listeners = ArrayList<EventListener>()

    fun listen(listener: EventListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun dispatch(command: Command) {
        synchronized(listeners) { listeners.toList() }.forEach { it.onEvent(command) }
    }
}

class EventReceiver(val context: Context, private val dispatcher: EventDispatcher) {
    fun dispatch(command: Command) {
        dispatcher.dispatch(command)
    }
}

class CommandRouter : CommandSender {
    private var apiClient: ApiClient? = null
    private var webSocketClient: WebSocketClient? = null
    private var eventReceiver: EventReceiver? = null
    private var sessionToken: String? = null
    private var apiOnlyMode = false

    fun init(apiClient: ApiClient, webSocketClient: WebSocketClient, eventReceiver: EventReceiver) {
        this.apiClient = apiClient
        this.webSocketClient = webSocketClient
        this.eventReceiver = eventReceiver
    }

    override fun send(command: Command, callback: ((Command?, SendBirdException?) -> Unit)?) {
        Logger.e("[CommandRouter] not sent, no connection: ${command.javaClass.simpleName}")
        callback?.invoke(null, SendBirdException.getSendBirdException(SendBirdException.NOT_CONNECTED))
    }

    override fun setSessionToken(sessionToken: String) {
        this.sessionToken = sessionToken
    }

    override fun destroy() {
        sessionToken = null
        disconnectWebSocket()
    }

    override fun onPushMessageReceived(command: Command) {
        eventReceiver?.dispatch(command)
    }

    /** Calls [listener] once the websocket is connected. */
    fun connectWebSocket(listener: (() -> Unit)?) {
        if (!apiOnlyMode && webSocketClient?.connect() == true) listener?.invoke()
    }

    fun disconnectWebSocket() {
        webSocketClient?.disconnect()
    }

    fun setApiOnlyMode(enable: Boolean) {
        apiOnlyMode = enable
        if (enable) disconnectWebSocket()
    }

    companion object {
        /** Hands a command that came in to the event receiver. */
        @JvmStatic
        fun dispatchCommand(router: CommandRouter, command: Command) {
            router.eventReceiver?.dispatch(command)
        }

        /** Sends a command without waiting for its answer. */
        @JvmStatic
        fun routeCommand(router: CommandRouter, command: Command) {
            router.send(command, null)
        }
    }
}
