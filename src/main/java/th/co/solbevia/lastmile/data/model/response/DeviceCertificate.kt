/*
 * Holds the device certificate as a single JWE string.
 */
package th.co.solbevia.lastmile.data.model.response

data class DeviceCertificate(
    val jwe: String
)
