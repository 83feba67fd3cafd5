/*
 * Drives MainActivity under Robolectric and talks to it the way the Dart side would, using
 * DartSide over the Flutter engine's platform channels. [open] builds the activity, listens to the
 * named event streams and drains the main looper. [voip] invokes a method on the voipPlugin
 * channel and requires a successful reply, and each test then checks replies, the event codes
 * collected per stream, started or stopped services and window flags. CallService is a test double
 * that rings, answers and ends calls. It is reset after every test together with MainActivity's
 * static call state, so no call leaks into the next test. The companion points the app's clock
 * sync at a local SNTP server for the whole class.
 */
package th.co.solbevia.lastmile

import android.Manifest
import android.app.Application
import ntpserver.SntpServer
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.ImageView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.CallService
import io.flutter.embedding.engine.dart.DartSide
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import screensecure.ScreenSecurePlugin
import syncstate.TimeSyncState
import th.co.solbevia.lastmile.service.OverlayService
import unnamed.CallMessageCodec
import unnamed.EnabledMessage
import unnamed.ToggleMessage

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var dart: DartSide
    private val streams = HashMap<String, DartSide.Stream>()

    /**
     * Listeners are attached after setup, so only events sent after this point are collected; each
     * stream's events are kept under its channel name in [streams].
     */
    private fun open(intent: Intent? = null, listen: List<String> = VOIP_STREAMS) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        dart = DartSide(controller.get().flutterEngine!!)
        listen.forEach { streams[it] = dart.listen(it, null) }
        idle()
    }

    /**
     * Method replies and stream events are delivered through main-looper tasks, so every step
     * idles before anything is checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails the test unless the plugin replied and gave no error code; the reply's value is
     * returned, and it may be null.
     */
    private fun voip(method: String, args: Map<String, Any?>? = null): Any? {
        val reply = dart.invokeMethod("voipPlugin", method, args)
        idle()
        assertTrue(reply.replied && reply.errorCode == null)
        return reply.value
    }

    /**
     * The !! throws if [open] was not told to listen to that channel.
     */
    private fun events(channel: String) = streams[channel]!!.events

    /**
     * initApp has to come before signIn, as every test that signs in does it.
     */
    private fun signIn(userId: String) {
        voip("initApp", mapOf("applicationId" to "app-1"))
        voip("signIn", mapOf("userId" to userId))
    }

    @After
    fun reset() {
        // Static state survives between tests in the same process, so calls, the direct call
        // handle and the in-progress flag are cleared here.
        CallService.reset()
        MainActivity.callHandle.directCall = null
        MainActivity.callInProgress = false
    }

    @Test
    fun startRegistersEveryChannelAndInitializesMaps() {
        open(listen = VOIP_STREAMS + TRACKING_STREAMS)
        // A listen answered with not-implemented would mean the activity never registered a
        // handler for that stream.
        for (stream in streams.values) assertFalse(stream.channel, stream.listenReply.notImplemented)
        // Asking for an unknown method shows that not-implemented really is reported, so the two
        // checks below are meaningful.
        assertTrue(dart.invokeMethod("voipPlugin", "unknown", null).also { idle() }.notImplemented)
        assertFalse(dart.invokeMethod("lastMile/deviceInfo", "heartbeat", null).also { idle() }.notImplemented)
        assertFalse(dart.invokeMethod("lastMile/location", "initialLocation", null).also { idle() }.notImplemented)
        // Without Google Play services the served initializer answers an error code and calls no callback.
        assertTrue(ShadowLog.getLogsForTag("MapsInitializer").any { it.msg.contains("LATEST") })
    }

    @Test
    fun incomingCallRingsIsAcceptedAndEnds() {
        // Flutter listens to RingingChannel only after initApp: the SDK starts all the same.
        open(listen = VOIP_STREAMS - "RingingChannel")
        assertEquals("Success", voip("initApp", mapOf("applicationId" to "app-1")))
        // Listening only now proves that the ringing events below do not depend on a listener
        // existing at initApp time.
        streams["RingingChannel"] = dart.listen("RingingChannel", null)
        voip("signIn", mapOf("userId" to "rider-1"))
        // Phone-state and overlay permissions are granted before ringing; the second half of the
        // test withdraws the overlay permission to show the other path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        ShadowSettings.setCanDrawOverlays(true)

        val call = CallService.ring("customer-9")!!
        idle()
        voip("acceptCall")
        CallService.hangUp(call)
        idle()
        // Exactly these three codes, in this order, reach RingingChannel across the ring, the
        // accept and the hang-up.
        assertEquals(listOf("2002", "0000", "4000"), events("RingingChannel"))

        // Without the overlay permission an incoming call is ended unseen.
        ShadowSettings.setCanDrawOverlays(false)
        val unseen = CallService.ring("customer-9")!!
        idle()
        assertFalse(unseen.isOngoing)
        // Still three: the unseen call added no event to RingingChannel.
        assertEquals(3, events("RingingChannel").size)
    }

    @Test
    fun signInSignOutAndPushTokens() {
        open()
        voip("initApp", mapOf("applicationId" to "app-1"))
        assertEquals(listOf("1001", "1000"), events("RingingChannel"))
        // An empty user id still gets a reply without an error code, since the helper asserts
        // success on every call.
        voip("signIn", mapOf("userId" to ""))
        voip("signIn", mapOf("userId" to "rider-1"))
        assertEquals(true, voip("checkAuthentication"))
        voip("signOut")
        assertEquals(false, voip("checkAuthentication"))

        // Reads the token task's result directly, so the fake is expected to have finished it
        // already.
        val token = FirebaseMessaging.getInstance().token.result
        voip("signInAndRegisterToken", mapOf("userId" to "rider-2", "fcmToken" to token))
        assertEquals(setOf(token), CallService.pushTokens("rider-2"))
        // Leaving the app takes this device's token off the calls service.
        controller.pause().stop().destroy()
        idle()
        assertEquals(emptySet<String>(), CallService.pushTokens("rider-2"))
        // Every auth action above, including the token removal when the activity is destroyed,
        // adds one code to AuthChannel, in the order shown.
        assertEquals(listOf("1000", "5005", "1000", "1000", "4001", "1000", "0000", "4001"), events("AuthChannel"))
    }

    @Test
    fun dialedCallsAndTheirEnds() {
        open()
        signIn("rider-1")
        // The same order is reused for every dial below; only the callee is changed for the last
        // one.
        val order = mapOf("calleeId" to "customer-1", "orderId" to "o-1", "orderNumber" to "N1", "name" to "Somchai", "type" to "delivery")
        voip("call", order)
        val call = CallService.lastDialed()!!
        CallService.answer(call)
        idle()
        // getCallUser returns JSON with renamed keys, for example orderId "o-1" becomes orderid
        // and orderNumber "N1" becomes ordernum, and the callee id is left out.
        assertEquals(mapOf("orderid" to "o-1", "ordernum" to "N1", "name" to "Somchai", "type" to "delivery"),
            Gson().fromJson(voip("getCallUser") as String, Map::class.java))
        assertEquals("customer-1", voip("getCalleeId"))
        // Each toggle flips the answered call between speakerphone and earpiece.
        voip("toggleAudioDevice")
        assertEquals(AudioDevice.SPEAKERPHONE, call.currentAudioDevice)
        voip("toggleAudioDevice")
        assertEquals(AudioDevice.EARPIECE, call.currentAudioDevice)
        assertEquals(true, voip("checkOnCalling"))
        // Turning the phone keeps the activity, and with it the call.
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(true, voip("checkOnCalling"))
        voip("endCall")
        assertEquals(false, voip("checkOnCalling"))

        voip("call", order)
        CallService.decline(CallService.lastDialed()!!)
        idle()
        voip("call", order)
        CallService.noAnswer(CallService.lastDialed()!!)
        idle()
        // Dialing "rider-1", the user who is signed in, is the case that ends the list with its
        // last code.
        voip("call", order + ("calleeId" to "rider-1"))
        // Across the answered and ended call, the declined call, the unanswered call and the
        // self-dial, DirectCallChannel receives these codes in order.
        assertEquals(listOf("1000", "0000", "4000", "1000", "4200", "1000", "4100", "5404"), events("DirectCallChannel"))

        // A phone call on the line counts as being on a call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The permission alone does not count as being on a call; the off-hook state set next
        // does.
        assertEquals(false, voip("checkOnCalling"))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        idle()
        assertTrue(MainActivity.callInProgress)
        assertEquals(true, voip("checkOnCalling"))
    }

    @Test
    fun overlayWithPermissionAndDuringACallInTheBackground() {
        open()
        // Without overlay permission, addOverlay starts no service.
        assertEquals(false, voip("checkPermissionOverlay"))
        voip("addOverlay")
        assertNull(shadowOf(app).nextStartedService)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, voip("checkPermissionOverlay"))
        voip("addOverlay")
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        voip("removeOverlay")
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        signIn("rider-1")
        voip("call", mapOf("calleeId" to "customer-1", "orderId" to "o-1", "orderNumber" to "N1", "name" to "S", "type" to "t"))
        // Pausing while a dialed call is open starts the overlay service.
        controller.pause()
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        CallService.hangUp(CallService.lastDialed()!!)
        idle()
        // The call ended in the background: the overlay still goes on return.
        controller.resume()
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // OverlayChannel receives the same code twice, once around the overlay starting in the
        // background and once around it stopping on return.
        assertEquals(listOf("7005", "7005"), events("OverlayChannel"))

        // The service is built on its own, outside the activity, so its window manager's shadow
        // can be seen adding an ImageView on create and removing it on destroy.
        val service = Robolectric.buildService(OverlayService::class.java).create()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java))
        assertTrue(windows.views.any { it is ImageView })
        service.destroy()
        assertFalse(windows.views.any { it is ImageView })
    }

    @Test
    fun deeplinkUrlAndWakeApp() {
        val link = Uri.parse("lastmile://order/42")
        // The launch intent carries the link, and getDeeplinkUrl returns it as a string.
        open(Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        assertEquals(link.toString(), voip("getDeeplinkUrl"))
        // Relaunched from Recents the old link is not replayed.
        controller.get().intent = Intent(Intent.ACTION_VIEW, link)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        assertNull(voip("getDeeplinkUrl"))

        // wakeApp brings the app forward by starting MainActivity itself.
        voip("wakeApp")
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun deviceInfoHeartbeatOpensTheFlutterWindow() {
        open(listen = emptyList())
        // A heartbeat carrying isSynced true sets TimeSyncState; a later one carrying false clears
        // it again.
        dart.invokeMethod("lastMile/deviceInfo", "heartbeat", mapOf("isSynced" to true))
        idle()
        assertTrue(TimeSyncState.isSynced)
        // On the clock the token and tracking code compare with: TrueTime once synced.
        val now = if (v4.b_2.c()) v4.b_2.d().time else System.currentTimeMillis()
        // The sync time must lie between 0 and 5,000 ms before now, so a time set in the future
        // also fails.
        assertTrue(now - TimeSyncState.lastSyncTime in 0..5_000)
        dart.invokeMethod("lastMile/deviceInfo", "heartbeat", mapOf("isSynced" to false))
        idle()
        assertFalse(TimeSyncState.isSynced)
    }

    @Test
    fun keepScreenOnThroughTheRegisteredPlugin() {
        open(listen = emptyList())
        // Messages travel on the plugin's own channels with its message codec rather than through
        // a method call.
        val codec = CallMessageCodec()
        dart.send(ScreenSecurePlugin.TOGGLE_CHANNEL, listOf(ToggleMessage(true)), codec)
        idle()
        // Toggling with true sets the keep-screen-on flag on the activity window.
        assertTrue(controller.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val reply = dart.send(ScreenSecurePlugin.IS_ENABLED_CHANNEL, null, codec)
        idle()
        // The is-enabled query answers with a one-element list holding the current state.
        assertEquals(listOf(EnabledMessage(true)), reply.value)
    }

    companion object {
        private lateinit var ntp: SntpServer

        /** MyApplication starts the clock sync: against this machine. */
        @JvmStatic @BeforeClass
        fun ntpHere() {
            // Default settings, unlike AppStartTest's server, which runs an hour ahead.
            ntp = SntpServer()
            // The host has to be in place before Robolectric creates the application, which is why
            // it is set in BeforeClass.
            System.setProperty("lastmile.ntp.hosts", ntp.host)
        }

        @JvmStatic @AfterClass
        fun ntpDone() = ntp.close()

        private val VOIP_STREAMS = listOf("AuthChannel", "RingingChannel", "DirectCallChannel", "OverlayChannel")
        /**
         * The four tracking stream names all share the lastMile/location/ prefix.
         */
        private val TRACKING_STREAMS = listOf("warningSigns", "drivingMetrics", "trackingStatus", "mqttConnectionState").map { "lastMile/location/$it" }
    }
}
