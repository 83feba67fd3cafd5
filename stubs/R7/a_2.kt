/*
 * BouncyCastle's JcaContentSignerBuilder under its build-obfuscated name R7.a_2 (a = build); the
 * signature algorithm, constant-folded away in the caller, is SHA256withRSA. Hands on to the real
 * library.
 */
package R7

import java.security.PrivateKey
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class a_2 {
    fun a(privateKey: PrivateKey): ContentSigner = JcaContentSignerBuilder("SHA256withRSA").build(privateKey)
}
