/*
 * Stand-in for the NTP hosts TrueTimeClock syncs against: a small SNTP server on 127.0.0.1 that
 * answers each request with this machine's clock, shifted by [offsetMillis].
 */
package ntpserver

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import kotlin.concurrent.thread

class SntpServer(port: Int = 0, private val offsetMillis: Long = 0L) : AutoCloseable {
    private val socket = DatagramSocket(port, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort
    /** The host setting that points TrueTimeClock here. */
    val host: String get() = "127.0.0.1:$port"

    init {
        thread(isDaemon = true, name = "sntp-server") {
            val buffer = ByteArray(48)
            while (!socket.isClosed) {
                val request = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(request)
                } catch (_: Exception) {
                    break
                }
                val received = ntpTime(System.currentTimeMillis() + offsetMillis)
                val reply = ByteBuffer.allocate(48)
                reply.put(0, 0x24.toByte()) // no leap warning, version 4, server mode
                reply.put(1, 1.toByte()) // stratum 1
                reply.put(2, buffer[2])
                // Root delay, root dispersion and the reference ID stay zero in this reply, where
                // a real stratum 1 server fills them in.
                reply.put(3, (-20).toByte())
                reply.putLong(16, received) // reference time
                reply.putLong(24, ByteBuffer.wrap(buffer, 40, 8).long) // originate = client's transmit
                reply.putLong(32, received)
                reply.putLong(40, ntpTime(System.currentTimeMillis() + offsetMillis))
                socket.send(DatagramPacket(reply.array(), 48, request.socketAddress))
            }
        }
    }

    private fun ntpTime(millis: Long): Long {
        val seconds = millis / 1000 + 2_208_988_800L
        val fraction = (millis % 1000) * 0x100000000L / 1000
        return (seconds shl 32) or fraction
    }

    override fun close() = socket.close()
}
