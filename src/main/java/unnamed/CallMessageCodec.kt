/*
 * Extends Flutter's standard message codec with two custom types, tagged 129 and 130, so
 * ToggleMessage and EnabledMessage can cross the platform channel. Each is written as its tag byte
 * followed by a one-element list holding its Boolean, and read back the same way.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class CallMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // A payload that is not a list yields null; an element that is neither Boolean nor null
      // throws.
      129.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ToggleMessage(
            it[0] as Boolean?
          )
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          EnabledMessage(
            it[0] as Boolean?
          )
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is ToggleMessage -> {
        // The tag goes first, then the wrapped field, the order the read side expects.
        stream.write(129)
        writeValue(stream, listOf(value.enable))
      }
      is EnabledMessage -> {
        stream.write(130)
        writeValue(stream, listOf(value.enabled))
      }
      else -> super.writeValue(stream, value)
    }
  }
}
