package com.sendbird.calls

/**
 * Class representing parameters for authenticating a user.
 */
class AuthenticateParams(internal val userId: String) {
    /**
     * Null unless set; setAccessToken also accepts null to clear it.
     */
    internal var accessToken: String? = null

    /**
     * Sets the access token with [AuthenticateParams].
     *
     * @param accessToken Access token of user
     * @return [AuthenticateParams]
     */
    fun setAccessToken(accessToken: String?): AuthenticateParams {
        return this.apply {
            this.accessToken = accessToken
        }
    }
}
