/*
 * Keeps the current direct call for the app, or, built from params, is the completion step that
 * signs a user in after deauthentication.
 */
package app.camera

import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler
import unnamed.SignInAuthHandler

/**
 * Two roles, one per constructor. CallHandle(kind, flag) holds the current direct call (the one
 * in MainActivity's companion). CallHandle(params) is the signIn continuation: once deauthenticate
 * answers it authenticates [params]' user, whatever the answer (with nobody signed in it is an error).
 */
class CallHandle(kind: Int, flag: Boolean) : CompletionHandler {

    /**
     * Set only by the params constructor; instances built with (kind, flag) keep it null.
     */
    private var params: AuthenticateParams? = null

    /** The call last dialed or rung in; set by MultiTaskHandler and SendBirdRingingListener. */
    var directCall: DirectCall? = null

    constructor(params: AuthenticateParams) : this(0, false) {
        this.params = params
    }

    override fun onResult(e: SendBirdException?) {
        // params!! throws NullPointerException when an instance built with (kind, flag) receives
        // this callback.
        SendBirdCall.authenticate(params!!, SignInAuthHandler())
    }
}
