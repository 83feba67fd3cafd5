// Stand-in for small internal types of the calls SDK, com.sendbird.calls.internal (a hosted
// calling service, not rebuilt): who is signed in, the call sounds the app chose (kept, not
// played), and the kinds of push token.
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.User

interface UserContainer {
    val currentUser: User?
}

/** The sound resource chosen for each call sound. */
object SoundManager {
    val sounds = LinkedHashMap<SendBirdCall.SoundType, Int>()
    var dialingSoundOnWhenSilent = false
}

enum class PushTokenType { FCM_VOIP, HMS_VOIP }
