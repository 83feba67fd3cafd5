package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

// Provisions the certificate for the configured rider
class CertificateFetcher(private val service: TrackingService) {
    
    /**
     * riderTrackingConfig must be set, or the !! throws NullPointerException.
     */
    suspend fun run() =
        service.certificateRepository.provisionCertificate(service.riderTrackingConfig!!.riderId, service.fetchCount)
}
