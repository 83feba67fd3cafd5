/*
 * BouncyCastle's PemWriter under its build-obfuscated name X7.b_2 (a = writeObject, b = its line
 * buffer), handing on to the real library.
 */
package X7

import java.io.Closeable
import java.io.Writer
import org.bouncycastle.util.io.pem.PemWriter

class b_2(out: Writer) : Closeable {
    private val writer = PemWriter(out)
    var b: CharArray = CharArray(64)

    fun a(obj: a_2) = writer.writeObject(obj.toPemObject())

    override fun close() = writer.close()
}
