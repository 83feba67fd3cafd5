package th.co.solbevia.lastmile.domain.model

/**
 * Every field defaults to null, so CertPair() with no arguments is valid.
 */
data class CertPair(
    val deviceCertPem: String? = null,     // ใบ “ของอุปกรณ์”
    val primarySpkiPin: String? = null,    // pin หลัก
    val backupSpkiPin: String? = null      // pin สำรอง
)
