/*
 * Handles the reply to a hold request. A successful HoldResponse updates the call's relay flag and
 * hold state before the handler is notified. The handler is notified in every case, through the
 * thread option.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.util.addIfNotNull

internal class HoldResponseCallback(private val directCall: DirectCallImpl, private val handler: CompletionHandler?) :
    (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        if (e == null && command is HoldResponse) {
            directCall.wasHoldCommandRelayed = command.isRelayed
            // A relayed hold is tracked locally by adding the local user to the holders
            val holdedBy = if (command.isRelayed) {
                // also returns the call's own holder collection, so it is changed in place; toSet
                // below passes a snapshot copy.
                directCall.holdedBy.also { it.addIfNotNull(directCall.localUser?.userId) }
            } else {
                command.holdedBy
            }
            directCall.onHoldEvent(true, true, holdedBy.toSet())
        }
        // This also runs when the reply is not a HoldResponse; the handler then gets e, possibly
        // null, and no hold event is raised.
        SendBirdCall.runOnThreadOption(HoldResultNotifier(handler, e))
    }
}
