// Stand-in for the calls SDK's com.sendbird.calls.DirectCallLogListQuery (a hosted calling
// service, not rebuilt): a query of past calls, with its parameters and sender.
package com.sendbird.calls

import com.sendbird.calls.internal.UserContainer
import com.sendbird.calls.internal.client.CommandSender

/**
 * Lacks the library's next() and hasNext(), so no logs are ever fetched.
 */
class DirectCallLogListQuery private constructor(
    internal val commandSender: CommandSender,
    val params: Params,
    internal val userContainer: UserContainer
) {
    class Params

    companion object {
        internal fun createDirectCallLogListQuery(commandSender: CommandSender, params: Params, userContainer: UserContainer) =
            DirectCallLogListQuery(commandSender, params, userContainer)
    }
}
