/*
 * nimbus-jose-jwt's RSADecrypter under its build-obfuscated name z4.a_2, handing on to the real
 * library.
 */
package z4

import com.nimbusds.jose.crypto.RSADecrypter
import java.security.PrivateKey

class a_2(privateKey: PrivateKey) : RSADecrypter(privateKey)
