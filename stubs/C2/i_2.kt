/*
 * BouncyCastle's PKCS10CertificationRequestBuilder under its build-obfuscated name C2.i_2
 * (f = attributes, d = subject, c = public key info, i = build; the constructor's number is a
 * merged-class id) and the built request (a = its ASN.1 structure, n = getEncoded), handing on to
 * the real library.
 */
package C2

import org.bouncycastle.asn1.pkcs.Attribute
import org.bouncycastle.asn1.pkcs.CertificationRequest
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder

class i_2(@Suppress("UNUSED_PARAMETER") mergedClassId: Int) {
    var f: MutableList<Attribute> = ArrayList()
    var d: X500Name? = null
    var c: SubjectPublicKeyInfo? = null

    fun i(signer: ContentSigner): Request {
        val builder = PKCS10CertificationRequestBuilder(d, c)
        f.forEach { builder.addAttribute(it.attrType, it.attributeValues) }
        return Request(builder.build(signer).toASN1Structure())
    }

    class Request(structure: CertificationRequest) {
        val a = Structure(structure)
    }

    class Structure(private val structure: CertificationRequest) {
        fun n(): ByteArray = structure.encoded
    }
}
