/*
 * Builds one OkHttp CertificatePinner from a system property the first time the object is used; a
 * later change to the property is not seen.
 */
package network

import okhttp3.CertificatePinner

/**
 * The pins of the API and OAuth hosts, from the setting `lastmile.certificate.pins`
 * (`host=sha256/<base64>` pairs, comma-separated). Without it no host is pinned.
 */
object CertificatePinning {
    val certificatePinner: CertificatePinner = CertificatePinner.Builder().apply {
        System.getProperty("lastmile.certificate.pins", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            // The entry is split at its first '=' only, so any '=' padding at the end of the
            // base64 pin stays in the pin.
            add(it.substringBefore('='), it.substringAfter('='))
        }
    }.build()
}
