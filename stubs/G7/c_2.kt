/*
 * BouncyCastle's X500Name under its build-obfuscated name G7.c_2 (q = getInstance), handing on to
 * the real library.
 */
package G7

import org.bouncycastle.asn1.x500.X500Name

object c_2 {
    @JvmStatic
    fun q(obj: Any?): X500Name = X500Name.getInstance(obj)
}
