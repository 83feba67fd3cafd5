// Stand-in for the calls SDK's users, com.sendbird.calls.User, DirectCallUser and
// DirectCallUserRole (a hosted calling service, not rebuilt): a user is known by its id.
package com.sendbird.calls

/**
 * This stub keeps only the user id. The SDK's User also has a nickname, profile URL and metadata.
 */
open class User(val userId: String) {
    override fun toString(): String = "User(userId=$userId)"
}

enum class DirectCallUserRole { CALLER, CALLEE }

/** A user in a call, with its part in it. */
class DirectCallUser(userId: String, val role: DirectCallUserRole?) : User(userId)
