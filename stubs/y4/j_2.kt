/*
 * nimbus-jose-jwt's JWEObject under its build-obfuscated name y4.j_2 (b = parse, c = header whose
 * b() prints it, a = decrypt, b = payload), handing on to the real library.
 */
package y4

import com.nimbusds.jose.JWEDecrypter
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload

class j_2(private val jwe: JWEObject) {
    val c = Header(jwe)
    val b: Payload get() = jwe.payload

    fun a(decrypter: JWEDecrypter) = jwe.decrypt(decrypter)

    class Header(private val jwe: JWEObject) {
        fun b(): String = jwe.header.toString()
    }

    companion object {
        @JvmStatic
        fun b(s: String) = j_2(JWEObject.parse(s))
    }
}
