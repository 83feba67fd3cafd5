// Stand-in for the calls SDK's entry point, com.sendbird.calls.SendBirdCall (a hosted calling
// service, not rebuilt). It keeps its own state in this process: the app id, the signed-in user,
// the push tokens each user registered, the calls and the listeners (in CallManager). Every handler
// and listener is answered on the main thread. CallService plays the service's far side.
package com.sendbird.calls

import android.content.Context
import android.os.Handler
import android.os.Looper
import callbacks.CallCompletion
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.SoundManager
import com.sendbird.calls.internal.client.CommandRouter
import com.sendbird.calls.internal.directcall.CallManager

object SendBirdCall {
    private var appId: String? = null
    private var currentUser: User? = null
    internal var callManager: CallManager? = null
        private set

    /** Push tokens by user id, as the service keeps them. */
    internal val pushTokens = LinkedHashMap<String, MutableSet<String>>()

    enum class SoundType { DIALING, RINGING, RECONNECTING, RECONNECTED }

    object Options {
        @JvmStatic
        fun addDirectCallSound(type: SoundType, resId: Int): Boolean {
            SoundManager.sounds[type] = resId
            return true
        }

        @JvmStatic
        fun setDirectCallDialingSoundOnWhenSilentOrVibrateMode(enabled: Boolean) {
            SoundManager.dialingSoundOnWhenSilent = enabled
        }
    }

    /** Starts the SDK for [appId]; again with the same id it keeps the session, with another it starts afresh. */
    @JvmStatic
    fun init(context: Context, appId: String?): Boolean {
        if (appId.isNullOrEmpty()) return false
        if (appId != this.appId || callManager == null) {
            callManager?.endAllCalls()
            currentUser = null
            callManager = CallManager(context.applicationContext ?: context, CommandRouter())
            this.appId = appId
        }
        return true
    }

    @JvmStatic
    fun addListener(identifier: String, listener: SendBirdCallListener) {
        if (identifier.isNotEmpty()) callManager?.addSendBirdCallListener(identifier, listener)
    }

    @JvmStatic
    fun removeListener(identifier: String): SendBirdCallListener? = callManager?.removeSendBirdCallListener(identifier)

    @JvmStatic
    fun removeAllListeners() {
        callManager?.removeAllSendBirdCallListeners()
    }

    @JvmStatic
    fun getCurrentUser(): User? = currentUser

    @JvmStatic
    fun getOngoingCallCount(): Int = callManager?.getOngoingCallCount() ?: 0

    /** Signs [params]' user in; a different user signed in before is signed out first and its calls end. */
    @JvmStatic
    fun authenticate(params: AuthenticateParams, handler: AuthenticateHandler?) {
        // Only the user id is read and no credential is checked, unlike the service, which rejects
        // a user it cannot verify.
        val manager = callManager
        val error = when {
            manager == null -> SendBirdException.getSendBirdException(SendBirdException.NOT_INITIALIZED)
            params.userId.isEmpty() -> SendBirdException.getSendBirdException("User ID")
            else -> null
        }
        if (error == null && currentUser?.userId != params.userId) {
            manager!!.endAllCalls()
            currentUser = User(params.userId)
        }
        val user = if (error == null) currentUser else null
        runOnThreadOption { handler?.onResult(user, error) }
    }

    /** Ends the calls and signs out; with nobody signed in the handler gets the not-authenticated error. */
    @JvmStatic
    fun deauthenticate(handler: CompletionHandler?) {
        if (currentUser == null) {
            runOnThreadOption { handler?.onResult(SendBirdException.getSendBirdException(SendBirdException.NOT_AUTHENTICATED)) }
            return
        }
        callManager?.endAllCalls()
        currentUser = null
        runOnThreadOption { handler?.onResult(null) }
    }

    /** Registers [pushToken] for the signed-in user; [unique] drops the user's other tokens. */
    @JvmStatic
    fun registerPushToken(pushToken: String?, unique: Boolean, handler: CompletionHandler?) {
        val user = currentUser
        val error = pushTokenError(pushToken, user)
        if (error == null) {
            val tokens = pushTokens.getOrPut(user!!.userId) { LinkedHashSet() }
            if (unique) tokens.clear()
            tokens.add(pushToken!!)
        }
        runOnThreadOption { handler?.onResult(error) }
    }

    @JvmStatic
    fun unregisterPushToken(pushToken: String?, handler: CompletionHandler?) {
        val user = currentUser
        val error = pushTokenError(pushToken, user)
        if (error == null) pushTokens[user!!.userId]?.remove(pushToken)
        runOnThreadOption { handler?.onResult(error) }
    }

    @JvmStatic
    fun unregisterAllPushTokens(handler: CompletionHandler?) {
        val user = currentUser
        if (user != null) pushTokens.remove(user.userId)
        val error = if (user == null) SendBirdException.getSendBirdException(SendBirdException.NOT_AUTHENTICATED) else null
        runOnThreadOption { handler?.onResult(error) }
    }

    private fun pushTokenError(pushToken: String?, user: User?): SendBirdException? = when {
        pushToken == null -> SendBirdException.getSendBirdException("Push Token")
        user == null -> SendBirdException.getSendBirdException(SendBirdException.NOT_AUTHENTICATED)
        else -> null
    }

    /** Dials [params]' callee; the handler gets the call once it rings there, or the reason it could not. */
    @JvmStatic
    fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        val manager = callManager
        val user = currentUser
        val error = when {
            manager == null -> SendBirdException.NOT_INITIALIZED
            user == null -> SendBirdException.NOT_AUTHENTICATED
            params.calleeId == user.userId -> SendBirdException.DIAL_MYSELF
            else -> return manager.dial(user, params, handler)
        }
        runOnThreadOption { handler?.onResult(null, SendBirdException.getSendBirdException(error)) }
        return null
    }

    /** Runs [block] on the main thread, after what is already queued there. */
    internal fun runOnThreadOption(block: () -> Unit?) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    @JvmStatic
    fun dispatchCompletion(target: CallCompletion) {
        if (Looper.myLooper() == Looper.getMainLooper()) target.onComplete() else runOnThreadOption { target.onComplete() }
    }

    @JvmStatic
    fun dispatchPendingCompletion(target: CallCompletion) {
        runOnThreadOption { target.onComplete() }
    }

    internal fun reset() {
        callManager?.endAllCalls()
        appId = null
        currentUser = null
        callManager = null
        pushTokens.clear()
        SoundManager.sounds.clear()
        SoundManager.dialingSoundOnWhenSilent = false
    }
}
