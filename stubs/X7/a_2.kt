/*
 * BouncyCastle's PemObject under its build-obfuscated name X7.a_2 (a = type, b = headers,
 * c = content, d = the empty header list), handing on to the real library.
 */
package X7

import org.bouncycastle.util.io.pem.PemHeader
import org.bouncycastle.util.io.pem.PemObject

class a_2 {
    var a: String = ""
    var b: List<PemHeader> = d
    var c: ByteArray = ByteArray(0)

    fun toPemObject() = PemObject(a, b, c)

    companion object {
        @JvmField
        val d: List<PemHeader> = emptyList()
    }
}
