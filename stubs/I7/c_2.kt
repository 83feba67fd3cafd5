/*
 * BouncyCastle's SubjectPublicKeyInfo under its build-obfuscated name I7.c_2 (q = getInstance),
 * handing on to the real library.
 */
package I7

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo

object c_2 {
    @JvmStatic
    fun q(obj: Any?): SubjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(obj)
}
