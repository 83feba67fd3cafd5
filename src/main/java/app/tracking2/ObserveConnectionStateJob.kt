/*
 * Fetches an ID token by casting the token repository to TokenRepositoryImpl, which throws
 * ClassCastException for any other implementation.
 */
package app.tracking2

import app.auth.token.TokenRepositoryImpl
import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.observeConnectionStateJob() =
    (tokenRepository as TokenRepositoryImpl).getIdToken()
