/*
 * Runs the app under Robolectric as one long test and acts as its Dart side from a console. Each
 * input line becomes a native method call, or a sensor, location, call, MQTT, network or lifecycle
 * event. After each line, and every 100 ms without one, tick advances the main looper by the real
 * time that has passed and print writes out what arrived. open builds a MainActivity with a fresh
 * DartSide and listens on the fixed STREAMS, so dart, streams and printed always belong to the
 * newest activity.
 */
package start

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import app.di.AppComponent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sendbird.calls.CallService
import io.flutter.embedding.engine.dart.DartSide
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSettings
import screensecure.ScreenSecurePlugin
import testsupport.AppServers
import th.co.solbevia.lastmile.MainActivity
import th.co.solbevia.lastmile.MyApplication
import unnamed.CallMessageCodec
import unnamed.ToggleMessage

/**
 * The start (`./run`): the app under Robolectric with the stand-ins of testsupport.AppServers, and
 * a console doing the Dart side's part. Reads lines from standard input:
 *   <channel> <method> [json arguments]   calls a native method, e.g. lastMile/location initialLocation
 *   fix <lat> <lng> <speed m/s> <accuracy m>   a location fix
 *   motion <x> <y> <z>                     a linear-acceleration reading in m/s²
 *   ring <callerId> [json custom items]    an incoming call through the calls stand-in
 *   far answer|decline|noanswer|hangup     the far side of the last dialed call
 *   control <action>                       a control message on the rider's MQTT topic
 *   screen on|off|query                    the keep-screen-on plugin's message channels
 *   background | foreground                leaving and returning to the app
 *   open <uri>                             MainActivity started for a tapped link
 *   location off|on                        the device's location setting
 *   session expired|refused                rider 42's stored session past its expiry; refused: its refresh token unknown
 *   network off|on                         the device's default network lost or back, as flight mode does
 *   wait <seconds>                         lets time pass
 *   quit (or the end of input)             closes the app
 * and prints every reply, every event on every event channel, what the app publishes on MQTT and the
 * services and activities it starts as they arrive.
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    private val app = RuntimeEnvironment.getApplication()
    private val component by lazy { (app as MyApplication).generatedComponent() as AppComponent }
    private val gson = Gson()
    /**
     * One controller per service class name; tick creates it on the first start and removes it
     * once the service stops.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    /**
     * Every MainActivity opened, newest last; background, foreground and open act only on the last
     * one.
     */
    private val activities = mutableListOf<ActivityController<MainActivity>>()
    /**
     * Replies still awaited, each with the label it is printed under; print drops each one after
     * printing it.
     */
    private val replies = mutableListOf<Pair<String, DartSide.Reply>>()
    /**
     * A concurrent queue, since the broker subscription adds lines from its callback while the
     * main loop drains them.
     */
    private val published = ConcurrentLinkedQueue<String>()
    /**
     * The rider's signed-in session; getToken answers from it, and the session command builds
     * stale tokens from it without changing it.
     */
    private lateinit var session: Map<String, Any>
    private lateinit var dart: DartSide
    private var streams = listOf<DartSide.Stream>()
    /**
     * For each stream, how many of its events have already been printed.
     */
    private var printed = IntArray(0)
    /**
     * Wall-clock time of the last tick, from which the next tick measures how far to advance the
     * looper.
     */
    private var lastTick = System.currentTimeMillis()

    @Test
    fun run() {
        // The sign-in and the stored session come first, so the session is in place before the
        // activity opens.
        session = servers.backend.signIn(RIDER_ID)
        servers.storeSession(component, session)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        ShadowSettings.setCanDrawOverlays(true)
        // A phone has a linear-acceleration sensor; Robolectric's device has none until given one.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION))
        // The wildcard topic catches telemetry from every rider, not only 42.
        servers.broker.client("console").subscribe("apps/lastmile/prod/riders/+/telemetry") { topic, message: MqttMessage ->
            published += "mqtt $topic: ${String(message.payload)}"
        }
        open(null)
        val input = LinkedBlockingQueue<String>()
        // A daemon thread, so a blocked read never keeps the JVM alive; end of input queues quit,
        // which ends the loop below.
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { input.put(it) }
            input.put("quit")
        }
        println("ready: backend ${servers.backend.url}, broker 127.0.0.1:${servers.broker.port}, NTP ${servers.sntp.host}")
        while (true) {
            // Polling with a timeout lets the loop tick and print every 100 ms even when no line
            // arrives.
            val line = input.poll(100, TimeUnit.MILLISECONDS)?.trim()
            if (!line.isNullOrEmpty()) {
                println("> $line")
                if (line == "quit") break
                // A failing command is printed, and the console keeps going.
                try {
                    command(line)
                } catch (e: Exception) {
                    println("!! $e")
                }
            }
            tick()
            print()
        }
        // Closing the app: the activity in front is paused and stopped, then every one is destroyed.
        activities.last().pause().stop()
        tick()
        print()
        // Destroyed newest first.
        activities.reversed().forEach { it.destroy() }
        tick()
        print()
    }

    /** MainActivity started with [intent] as the system starts it; the Dart side talks to it from then on. */
    private fun open(intent: Intent?) {
        // The activity in front goes to the background first, and its pending events are printed
        // before streams and printed are replaced and those events can no longer be reached.
        activities.lastOrNull()?.pause()?.stop()
        tick()
        print()
        // intent is null for the first launch.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activities += controller
        dart = DartSide(controller.get().flutterEngine!!)
        dart.setMethodCallHandler("lastMile/deviceInfo") { call, result ->
            println("<- native asks ${call.method}")
            // Answers with the signed-in tokens; any other method is reported as not implemented.
            if (call.method == "getToken") result.success(mapOf("accessToken" to session["access_token"], "idToken" to session["id_token"]))
            else result.notImplemented()
        }
        // Listens anew on the new activity's engine, and the printed counts restart at zero.
        streams = STREAMS.map { dart.listen(it, null) }
        printed = IntArray(streams.size)
    }

    /** Prints what arrived: events, MQTT messages, replies. */
    private fun print() {
        streams.forEachIndexed { i, stream ->
            while (printed[i] < stream.events.size) println("~ ${stream.channel}: ${stream.events[printed[i]++]}")
        }
        // Drains every queued MQTT line; poll returns null once the queue is empty, which breaks
        // the loop.
        while (true) println(published.poll() ?: break)
        // A reply that has not arrived yet stays for a later print; an arrived one is printed once
        // and removed.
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

    private fun command(line: String) {
        // At most three words, so the third keeps a JSON argument whole, spaces included.
        val words = line.split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "fix" -> {
                // Split again without a limit to get all four numbers; fewer than four throw, and
                // run prints the error.
                val (lat, lng, speed, accuracy) = line.split(Regex("\\s+")).drop(1).map { it.toDouble() }
                val location = Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat
                    longitude = lng
                    this.speed = speed.toFloat()
                    this.accuracy = accuracy.toFloat()
                    // Timestamps on both clocks, wall and elapsed, as a real fix carries.
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                }
                shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
            }
            "motion" -> {
                val sensors = app.getSystemService(SensorManager::class.java)
                // Readings in x, y, z order, sent from the sensor added in run.
                val values = line.split(Regex("\\s+")).drop(1).map { it.toFloat() }.toFloatArray()
                shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), values)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
                )
            }
            "ring" -> CallService.ring(
                words[1], words.getOrNull(2)?.let { gson.fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }.orEmpty()
            )
            "far" -> {
                // Acts on the most recently dialed call; with none, the command fails.
                val call = CallService.lastDialed() ?: throw IllegalStateException("no dialed call")
                // Any word other than answer, decline or noanswer hangs up.
                when (words[1]) {
                    "answer" -> CallService.answer(call)
                    "decline" -> CallService.decline(call)
                    "noanswer" -> CallService.noAnswer(call)
                    else -> CallService.hangUp(call)
                }
            }
            "control" -> servers.broker.client("ops-" + System.nanoTime()).apply {
                // For example, control stop publishes {"action":"stop"}.
                publish("apps/lastmile/prod/riders/$RIDER_ID/subscribe", MqttMessage(gson.toJson(mapOf("action" to words[1])).toByteArray()))
                disconnect()
            }
            "screen" -> replies += line to when (words[1]) {
                "query" -> dart.send(ScreenSecurePlugin.IS_ENABLED_CHANNEL, null, CallMessageCodec())
                else -> dart.send(ScreenSecurePlugin.TOGGLE_CHANNEL, listOf(ToggleMessage(words[1] == "on")), CallMessageCodec())
            }
            "background" -> activities.last().pause().stop()
            "foreground" -> activities.last().restart().resume()
            "open" -> open(Intent(Intent.ACTION_VIEW, Uri.parse(words[1]), app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "location" -> shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(words[1] == "on")
            // The stored tokens are past their expiry and no longer valid at the backend, as after a night offline.
            "session" -> servers.storeSession(component, session + mapOf(
                "access_token" to "at-stale", "id_token" to "id-stale",
                "refresh_token" to if (words[1] == "refused") "rt-unknown" else session["refresh_token"]!!
            ), expiresInMs = -60_000)
            "network" -> servers.network(component, words[1] == "on")
            "wait" -> {
                // For example, wait 1.5 waits 1500 ms.
                val until = System.currentTimeMillis() + (words[1].toDouble() * 1000).toLong()
                while (System.currentTimeMillis() < until) {
                    // Ticking every 50 ms lets delayed work run during the wait rather than all at
                    // once afterwards.
                    Thread.sleep(50)
                    tick()
                }
            }
            else -> {
                // The first word is the channel and the second the method; the optional third is
                // parsed as JSON of any shape.
                val arguments = words.getOrNull(2)?.let { gson.fromJson(it, Any::class.java) }
                replies += "${words[0]} ${words[1]}" to dart.invokeMethod(words[0], words[1], arguments)
            }
        }
    }

    /** Lets the app's time pass as real time does and hands the services it started to them, as the system would. */
    private fun tick() {
        val now = System.currentTimeMillis()
        // Advances the main looper by the wall time since the last tick, so delayed tasks run when
        // real time says they would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastTick))
        lastTick = now
        while (true) {
            // Started activities are only reported, not created.
            val intent = shadowOf(app).nextStartedActivity ?: break
            println("app starts activity ${intent.component?.className ?: intent}")
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            println("app starts service $name")
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // Every start delivers onStartCommand with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            // A service the app stopped is destroyed and forgotten, so a later start creates it
            // anew.
            val name = (shadowOf(app).nextStoppedService ?: break).component!!.className
            println("app stops service $name")
            services.remove(name)?.destroy()
        }
        // A service that stopped itself is destroyed and removed the same way.
        services.entries.removeAll { (name, controller) ->
            shadowOf(controller.get()).isStoppedBySelf.also {
                if (it) {
                    println("app stops service $name")
                    controller.destroy()
                }
            }
        }
        // Runs what the started or stopped services posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private const val RIDER_ID = "42"
        /**
         * Eight channels: four under lastMile/location/, such as lastMile/location/trackingStatus,
         * and four named alone.
         */
        private val STREAMS = listOf("warningSigns", "drivingMetrics", "trackingStatus", "mqttConnectionState")
            .map { "lastMile/location/$it" } + listOf("AuthChannel", "RingingChannel", "DirectCallChannel", "OverlayChannel")
        private lateinit var servers: AppServers

        /**
         * Runs once for the class, before the test method and so before Robolectric creates the
         * application, so the properties AppServers sets are already in place when the app starts.
         */
        @BeforeClass @JvmStatic
        fun startServers() {
            servers = AppServers()
        }

        @AfterClass @JvmStatic
        fun stopServers() = servers.close()
    }
}
