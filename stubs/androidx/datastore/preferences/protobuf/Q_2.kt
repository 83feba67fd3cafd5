// Stand-in for a build-obfuscated string helper of the DataStore library's bundled protobuf
// (androidx.datastore.preferences.protobuf.Q_2): k appends a text and a closing character.
package androidx.datastore.preferences.protobuf

object Q_2 {
    @JvmStatic
    fun k(sb: StringBuilder, text: String?, end: Char): String = sb.append(text).append(end).toString()
}
