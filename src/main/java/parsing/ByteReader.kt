/*
 * A forward-only cursor over a byte array.
 */
package parsing

/** Reads [data] forward from its start. */
class ByteReader(private val data: ByteArray) {
    private var position = 0

    fun skipBytes(count: Int) {
        position += count
    }

    /**
     * The mask maps a signed byte to 0..255, so byte -1 reads as 255.
     */
    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF
}
