package start

import android.Manifest
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import app.di.AppComponent
import com.google.gson.Gson
import com.sendbird.calls.CallService
import io.flutter.embedding.engine.dart.DartSide
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import testsupport.AppServers
import th.co.solbevia.lastmile.MainActivity
import th.co.solbevia.lastmile.MyApplication

/**
 * The start (`./run`): the app under Robolectric with the stand-ins of testsupport.AppServers, and
 * a console doing the Dart side's part. Reads lines from standard input:
 *   <channel> <method> [json arguments]   calls a native method, e.g. lastMile/location initialLocation
 *   fix <lat> <lng> <speed m/s> <accuracy m>   a location fix
 *   ring <callerId>                        an incoming call through the calls stand-in
 *   far answer|decline|noanswer|hangup     the far side of the last dialed call
 *   control <action>                       a control message on the rider's MQTT topic
 *   wait <seconds>                         lets time pass
 * and prints every reply and every event on every event channel as it arrives.
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    private val app = RuntimeEnvironment.getApplication()
    private val gson = Gson()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val replies = mutableListOf<Pair<String, DartSide.Reply>>()
    private var lastTick = System.currentTimeMillis()

    @Test
    fun run() {
        val component = (app as MyApplication).generatedComponent() as AppComponent
        val session = servers.backend.signIn(RIDER_ID)
        servers.storeSession(component, session)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        ShadowSettings.setCanDrawOverlays(true)
        val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)
        dart.setMethodCallHandler("lastMile/deviceInfo") { call, result ->
            println("<- native asks ${call.method}")
            if (call.method == "getToken") result.success(mapOf("accessToken" to session["access_token"], "idToken" to session["id_token"]))
            else result.notImplemented()
        }
        val streams = STREAMS.map { dart.listen(it, null) }
        val printed = IntArray(streams.size)
        val input = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { input.put(it) }
            input.put("quit")
        }
        println("ready: backend ${servers.backend.url}, broker 127.0.0.1:${servers.broker.port}, NTP ${servers.sntp.host}")
        while (true) {
            val line = input.poll(100, TimeUnit.MILLISECONDS)?.trim()
            if (line == "quit") break
            if (!line.isNullOrEmpty()) {
                println("> $line")
                try {
                    command(dart, line)
                } catch (e: Exception) {
                    println("!! $e")
                }
            }
            tick()
            streams.forEachIndexed { i, stream ->
                while (printed[i] < stream.events.size) println("~ ${stream.channel}: ${stream.events[printed[i]++]}")
            }
            replies.removeAll { (label, reply) ->
                reply.replied.also {
                    if (!it) return@also
                    when {
                        reply.notImplemented -> println("<- $label: not implemented")
                        reply.errorCode != null -> println("<- $label: error ${reply.errorCode} ${reply.errorMessage} ${reply.errorDetails ?: ""}")
                        else -> println("<- $label: ${reply.value}")
                    }
                }
            }
        }
    }

    private fun command(dart: DartSide, line: String) {
        val words = line.split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "fix" -> {
                val (lat, lng, speed, accuracy) = line.split(Regex("\\s+")).drop(1).map { it.toDouble() }
                val location = Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat
                    longitude = lng
                    this.speed = speed.toFloat()
                    this.accuracy = accuracy.toFloat()
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                }
                shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
            }
            "ring" -> CallService.ring(words[1])
            "far" -> {
                val call = CallService.lastDialed() ?: throw IllegalStateException("no dialed call")
                when (words[1]) {
                    "answer" -> CallService.answer(call)
                    "decline" -> CallService.decline(call)
                    "noanswer" -> CallService.noAnswer(call)
                    else -> CallService.hangUp(call)
                }
            }
            "control" -> servers.broker.client("ops-" + System.nanoTime()).apply {
                publish("apps/lastmile/prod/riders/$RIDER_ID/subscribe", MqttMessage(gson.toJson(mapOf("action" to words[1])).toByteArray()))
                disconnect()
            }
            "wait" -> {
                val until = System.currentTimeMillis() + (words[1].toDouble() * 1000).toLong()
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(50)
                    tick()
                }
            }
            else -> {
                val arguments = words.getOrNull(2)?.let { gson.fromJson(it, Any::class.java) }
                replies += "${words[0]} ${words[1]}" to dart.invokeMethod(words[0], words[1], arguments)
            }
        }
    }

    /** Lets the app's time pass as real time does and hands the services it started to them, as the system would. */
    private fun tick() {
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastTick))
        lastTick = now
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
        }
        services.entries.removeAll { (_, controller) ->
            shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private const val RIDER_ID = "42"
        private val STREAMS = listOf("warningSigns", "drivingMetrics", "trackingStatus", "mqttConnectionState")
            .map { "lastMile/location/$it" } + listOf("AuthChannel", "RingingChannel", "DirectCallChannel", "OverlayChannel")
        private lateinit var servers: AppServers

        @BeforeClass @JvmStatic
        fun startServers() {
            servers = AppServers()
        }

        @AfterClass @JvmStatic
        fun stopServers() = servers.close()
    }
}
