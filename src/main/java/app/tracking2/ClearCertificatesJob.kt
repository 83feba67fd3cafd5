/*
 * Suspending service extension that clears stored certificates through the certificate repository.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.clearCertificatesJob() {
    certificateRepository.clearCertificate()
}
