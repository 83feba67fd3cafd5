/*
 * Hosts the Flutter UI and bridges it to native voice calls, location tracking, device info and an
 * overlay service. configureFlutterEngine sends "voipPlugin" method calls to onMethodCall, binds
 * the device-info and location method channels to injected handlers, and attaches event channels
 * that stream tracking, auth, ringing, direct-call and overlay events to Dart. Call state lives in
 * companion-object statics, chiefly callHandle.directCall, which onMethodCall, isOnCall and the
 * lifecycle hooks all read. The call-state listener is registered lazily and removed in onDestroy.
 * onPause and onResume start and stop the overlay around a held call.
 */
package th.co.solbevia.lastmile

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import app.callbacks.DefaultCorruptionHandler

import app.camera.AuthCallback
import app.camera.CallHandle
import app.camera.PushTokenHandler

import app.channel.MethodChannelHolder

import app.deviceinfo.DeviceInfoHandler

import app.di.CallStateCallback
import app.di.GeneratedAppComponent
import app.di.LegacyCallStateListener
import app.di.MultiTaskHandler

import unnamed.AuthEventStreamHandler
import unnamed.CallEventHolder
import unnamed.CallEventStreamHandler
import unnamed.OverlayStreamHandler

import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.MapsInitializer.Renderer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.sendbird.calls.AcceptParams
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.CallOptions
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall

import dagger.hilt.EntryPoints
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant


import securestore.SecureStoreEntryPoint

import tracking.LocationStreamHandler
import tracking.MqttStreamHandler
import tracking.ServiceStreamHandler
import tracking.TrackingStreamHandler

import th.co.solbevia.lastmile.service.OverlayService

class MainActivity : FlutterActivity(), MethodChannel.MethodCallHandler, OnMapsSdkInitializedCallback {

  /**
   * Kept so onDestroy can detach their handlers; both stay null until configureFlutterEngine runs.
   */
  private var deviceInfoChannel: MethodChannel? = null
  private var locationChannel: MethodChannel? = null

  /**
   * Set once a call-state listener is registered, so registerCallStateListener adds at most one,
   * and cleared in onDestroy after removal.
   */
  private var listening = false

  private var appContext: Context? = null

  /**
   * Assigned at the end of configureFlutterEngine, and every use dereferences it with !!.
   * isOnCall, registerCallStateListener and the initApp branch therefore need that method to have
   * run first.
   */
  private var telephonyManager: TelephonyManager? = null

  /**
   * Used below Android 12 (S); initialized only when registerCallStateListener takes that branch.
   */
  private lateinit var phoneStateListener: LegacyCallStateListener

  /**
   * Used on Android 12 (S) and later; initialized only by registerCallStateListener.
   */
  private lateinit var callStateListener: TelephonyCallback

  companion object {
    @JvmField val authStreamHandler = AuthEventStreamHandler()

    /**
     * Read by isOnCall alongside telephony and the held call; nothing in this class assigns it.
     */
    var callInProgress: Boolean = false

    private val ringingStreamHandler = CallEventStreamHandler()
    @JvmField val directCallStreamHandler = CallEventHolder()


    private val overlayStreamHandler = OverlayStreamHandler()

    /**
     * directCall is held untyped and cast to DirectCall? at each use, and every reader treats null
     * as no call held.
     */
    @JvmField val callHandle = CallHandle(12, false)
    /**
     * Ends the held call if there is one and does nothing when directCall is null.
     */
    fun endActiveCall() { (callHandle.directCall as DirectCall?)?.end() }
  }

  /**
   * True if telephony reports off-hook or ringing, callInProgress is set, or the held direct call
   * is ongoing. Without READ_PHONE_STATE only the last two are checked.
   */
  private fun isOnCall(): Boolean {
    // Checking call state also makes sure the listener is registered, once permission allows it.
    registerCallStateListener()
    if (!hasPhoneStatePermission()) { return callInProgress || (callHandle.directCall as DirectCall?)?.isOngoing == true }

    // Android 12+ reads the per-subscription state, while older versions use the deprecated
    // callState.
    val tmState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      telephonyManager!!.callStateForSubscription
    } else {
      telephonyManager!!.callState
    }
    // OFFHOOK covers a dialing or active call and RINGING an incoming one, so only IDLE gives
    // false here.
    val tmInCall = (tmState == TelephonyManager.CALL_STATE_OFFHOOK ||
      tmState == TelephonyManager.CALL_STATE_RINGING)

    val direct = (callHandle.directCall as DirectCall?)?.isOngoing == true

    return tmInCall || callInProgress || direct
  }

  private fun hasPhoneStatePermission(): Boolean =
    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) ==
      PackageManager.PERMISSION_GRANTED

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger

    // Stored for the initApp branch, which passes it to ringingStreamHandler.initCalls.
    appContext = applicationContext
    MethodChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "voipPlugin"
    ).setMethodCallHandler(this)

    // Walks from the application context through ContextWrapper base contexts until an Application
    // turns up. For example, a wrapper around a wrapper around the Application resolves after two
    // steps. If the chain ends without one, configuration stops with IllegalStateException.
    val app = this.applicationContext.applicationContext.let {
      when (it) {
        is Application -> it
        else -> {
          var ctx = it
          while (ctx is ContextWrapper) {
            if (ctx is Application) {
              break
            }
            ctx = ctx.baseContext
          }
          if (ctx is Application) {
            ctx
          } else {
            throw IllegalStateException("Could not find an Application in the given context: $it")
          }
        }
      }
    }
    // The cast below requires the same entry-point object to also implement GeneratedAppComponent,
    // or a ClassCastException is thrown.
    val secureStoreEntry = EntryPoints.get(app, SecureStoreEntryPoint::class.java)
    deviceInfoChannel = MethodChannel(this.flutterEngine!!.dartExecutor.binaryMessenger, "lastMile/deviceInfo").apply { this.setMethodCallHandler(DeviceInfoHandler(this@MainActivity, 20, secureStoreEntry)) }
    // Published for use outside this activity; onDestroy clears it only while it still points at
    // this instance's channel.
    MethodChannelHolder.channel = deviceInfoChannel
    val componentEntry = secureStoreEntry as GeneratedAppComponent
    // Location method calls go to a handler obtained from the component's provider.
    locationChannel = MethodChannel(this.flutterEngine!!.dartExecutor.binaryMessenger, "lastMile/location").apply { this.setMethodCallHandler(
      componentEntry.trackingMethodCallHandlerProvider.get())}

    Log.i("Main Sendbird VOIP", "setupChannels")
    // Each of the four tracking event channels gets its own handler, built from the tracking
    // repository and coroutine scope providers.
    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "lastMile/location/warningSigns"
    ).setStreamHandler(
      MqttStreamHandler(
        componentEntry.trackingRepositoryProvider.get(),
        scope = componentEntry.coroutineScopeProvider.get()
      )
    )

    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "lastMile/location/drivingMetrics"
    ).setStreamHandler(
      TrackingStreamHandler(
        componentEntry.trackingRepositoryProvider.get(),
        scope = componentEntry.coroutineScopeProvider.get()
      )
    )

    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "lastMile/location/trackingStatus"
    ).setStreamHandler(
      ServiceStreamHandler(
        componentEntry.trackingRepositoryProvider.get(),
        scope = componentEntry.coroutineScopeProvider.get()
      )
    )

    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "lastMile/location/mqttConnectionState"
    ).setStreamHandler(
      LocationStreamHandler(
        componentEntry.trackingRepositoryProvider.get(),
        scope = componentEntry.coroutineScopeProvider.get()
      )
    )
    // These four channels reuse the companion handlers, so a recreated activity rebinds the same
    // objects.
    EventChannel(this.flutterEngine!!.dartExecutor.binaryMessenger, "AuthChannel").setStreamHandler(
      authStreamHandler
    )
    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "RingingChannel"
    ).setStreamHandler(ringingStreamHandler)
    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "DirectCallChannel"
    ).setStreamHandler(
      directCallStreamHandler
    )
    EventChannel(
      this.flutterEngine!!.dartExecutor.binaryMessenger,
      "OverlayChannel"
    ).setStreamHandler(
      overlayStreamHandler
    )

    telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager

    // Plugins are registered after the app's own channels are set up.
    GeneratedPluginRegistrant.registerWith(flutterEngine)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Requests the latest Maps renderer; onMapsSdkInitialized is called back with the one actually
    // used.
    MapsInitializer.initialize(
      applicationContext,
      Renderer.LATEST,
      this
    )
  }

  override fun onDestroy() {
    // Detaching the handlers stops Dart calls from reaching this destroyed activity.
    deviceInfoChannel?.setMethodCallHandler(null)
    locationChannel?.setMethodCallHandler(null)
    MethodChannelHolder.channel?.setMethodCallHandler(null)
    // Tokens are no longer asked of a Flutter side that is gone; a newer activity keeps its own channel.
    if (MethodChannelHolder.channel === deviceInfoChannel) MethodChannelHolder.channel = null

    stopOverlayService()

    // A call still active when the activity is destroyed is ended, not left running.
    if (isOnCall()) {
      endActiveCall()
    }
    // Requests the current messaging token and hands the result to MultiTaskHandler(1).
    FirebaseMessaging.getInstance().token.addOnCompleteListener(MultiTaskHandler(1))
    // Undoes registerCallStateListener for the same API level and resets listening, so a later
    // registration can run again.
    if (hasPhoneStatePermission()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        telephonyManager!!.unregisterTelephonyCallback(callStateListener)
        listening = false
      } else {
        @Suppress("DEPRECATION")
        telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        listening = false
      }
    }
    super.onDestroy()
  }


  override fun onMethodCall(
    call: MethodCall,
    result: MethodChannel.Result
  ) {
    // Dispatches on the method name. Each branch that completes replies exactly once, and unknown
    // names get notImplemented.
    if (call.method == "getDeeplinkUrl") {
      val intent = intent
      var deepLink : String? = null
      // Only an intent carrying data yields a link; otherwise Dart receives null.
      if (intent.data != null) {
        // A relaunch from Recents carries the old link again, so it yields none.
        if ((getIntent().flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
          deepLink = intent.data.toString()
        }
      }
      result.success(deepLink)
    } else if (call.method == "initApp") {
      // A missing applicationId throws before the try block, so that error is not caught there.
      val applicationId = call.argument<String>("applicationId")!!
      try {
        ringingStreamHandler.initCalls(appContext, applicationId, telephonyManager!!)
        registerCallStateListener()
      } catch (e: Exception) {
        // Failures are only printed, and Dart still receives Success.
        print(e.message)
      }
      result.success("Success")
    } else if (call.method == "signInAndRegisterToken") {
      val userId = call.argument<String>("userId")!!
      val fcmToken = call.argument<String>("fcmToken")!!
      // eventSink must be non-null here, or !! throws before any reply is sent; the same holds in
      // signIn and signOut.
      authStreamHandler.eventSink!!.success("1000")
      val params = AuthenticateParams(userId)
      // With no signed-in user, deauthenticate runs with an AuthCallback carrying the params and
      // token. Otherwise all push tokens are unregistered through a PushTokenHandler holding the
      // new token.
      if (SendBirdCall.getCurrentUser() == null) {
        SendBirdCall.deauthenticate(AuthCallback(params, fcmToken))
      } else { val currentUser = SendBirdCall.getCurrentUser()!!; print(currentUser)
        SendBirdCall.unregisterAllPushTokens(PushTokenHandler(fcmToken, 2))
      }
      result.success("Success")
    } else if (call.method == "signIn") {
      val userId = call.argument<String>("userId")!!
      authStreamHandler.eventSink!!.success("1000")
      val params = AuthenticateParams(userId)
      if (SendBirdCall.getCurrentUser() == null) {
        // Acts only when no user is signed in; otherwise just the event above is sent.
        SendBirdCall.deauthenticate(CallHandle(params))
      }
      result.success("Success")
    } else if (call.method == "signOut") {
      authStreamHandler.eventSink!!.success("1000")
      SendBirdCall.unregisterAllPushTokens(DefaultCorruptionHandler(3))
      result.success("Success")
    } else if (call.method == "call") {
      registerCallStateListener()
      // All five arguments are required, and any missing one throws NullPointerException.
      val calleeId = call.argument<String>("calleeId")!!
      val orderId = call.argument<String>("orderId")!!
      val orderNumber = call.argument<String>("orderNumber")!!
      val name = call.argument<String>("name")!!
      val type = call.argument<String>("type")!!

      // Audio-only dial whose custom items carry the order details under the keys orderid,
      // ordernum, name and type.
      val params = DialParams(calleeId)
      params.setVideoCall(false)
      val callOptions = CallOptions()
      callOptions.setAudioEnabled(true)
      callOptions.setVideoEnabled(false)
      val customBundle = HashMap<String, String>()
      customBundle["orderid"] = orderId
      customBundle["ordernum"] = orderNumber
      customBundle["name"] = name
      customBundle["type"] = type
      params.setCallOptions(callOptions)
      params.setCustomItems(customBundle)
      SendBirdCall.dial(params, MultiTaskHandler(0))
      // Replies at once, without waiting on or reflecting the dial callback.
      result.success("Success")
    } else if (call.method == "toggleAudioDevice") {
      // Needs a held call whose current device is known, or !! throws.
      val directCall = (callHandle.directCall as DirectCall?)!!
      val currentAudioDevice = directCall.currentAudioDevice!!
      // Speakerphone switches to earpiece; any other device, such as earpiece or a headset,
      // switches to speakerphone.
      if (currentAudioDevice == AudioDevice.SPEAKERPHONE) {
        Log.i(
          "Sendbird VOIP [DirectCallHandle]",
          "[setAudioDevice] AudioDevice.EARPIECE"
        )
        directCall.selectAudioDevice(
          AudioDevice.EARPIECE,
          DefaultCorruptionHandler(8)
        )
      } else {
        Log.i(
          "Sendbird VOIP [DirectCallHandle]",
          "[setAudioDevice] AudioDevice.SPEAKERPHONE"
        )
        directCall.selectAudioDevice(
          AudioDevice.SPEAKERPHONE,
          DefaultCorruptionHandler(9)
        )
      }
      result.success("Success")
    } else if (call.method == "endCall") {
      endActiveCall()
      result.success("Success")
    } else if (call.method == "acceptCall") {
      registerCallStateListener()
      val callOptions = CallOptions()
      callOptions.setAudioEnabled(true)
      callOptions.setVideoEnabled(false)
      // Requires a held call; it is accepted audio-only.
      val directCall = (callHandle.directCall as DirectCall?)!!
      directCall.accept(AcceptParams().setCallOptions(callOptions))
      result.success("Success")
    } else if (call.method == "getCallUser") {
      val directCall = (callHandle.directCall as DirectCall?)!!
      // For example, custom items {orderid=A1, type=x} become the JSON string
      // {"orderid":"A1","type":"x"}.
      val customItems = Gson().toJson(directCall.customItems)
      result.success(customItems)
    } else if (call.method == "getCalleeId") {
      val directCall = (callHandle.directCall as DirectCall?)!!
      // Null when the call has no callee.
      val userId = directCall.callee?.userId ?: null
      result.success(userId)
    } else if (call.method == "addOverlay") {
      // Without overlay permission nothing starts, yet Success is still returned.
      val checkForPermission = Settings.canDrawOverlays(this)
      if (checkForPermission) {
        startService(Intent(this, OverlayService::class.java))
        // Unlike onPause, this uses !!, so an overlay listener must be attached.
        overlayStreamHandler.eventSink!!.success("7005")
      }
      result.success("Success")
    } else if (call.method == "removeOverlay") {
      stopOverlayService()
      result.success("Success")
    } else if (call.method == "wakeApp") {
      startActivity(packageManager.getLaunchIntentForPackage(packageName))
      result.success("Success")
    } else if (call.method == "checkPermissionOverlay") {
      result.success(Settings.canDrawOverlays(this))
    } else if (call.method == "checkOnCalling") {
      // isOnCall also registers the call-state listener as a side effect.
      result.success(isOnCall())
    } else if (call.method == "checkAuthentication") {
      result.success(SendBirdCall.getCurrentUser() != null)
    } else {
      result.notImplemented()
    }
  }

  override fun onPause() {
    // Leaving the screen during an ongoing call shows the overlay; with no overlay listener, no
    // event is sent.
    val directCall = callHandle.directCall as DirectCall?
    if (directCall != null && directCall.isOngoing) {
      startService(Intent(this, OverlayService::class.java))
      overlayStreamHandler.eventSink?.success("7005")
    }
    super.onPause()
  }

  override fun onResume() {
    // Any held call, ongoing or not, stops the overlay on return.
    val directCall = callHandle.directCall as DirectCall?
    if (directCall != null) {
      stopOverlayService()
    }
    super.onResume()
  }

  private fun registerCallStateListener() {
    // Returns early when already listening or when READ_PHONE_STATE is missing, so repeated calls
    // register at most one listener.
    if (listening || !hasPhoneStatePermission()) {
      return
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // The callback receives this activity and runs on the main executor.
      callStateListener = CallStateCallback(this)
      telephonyManager!!.registerTelephonyCallback(mainExecutor, callStateListener)
      listening = true
    } else {
      phoneStateListener = LegacyCallStateListener(this)
      @Suppress("DEPRECATION")
      telephonyManager!!.listen(
        phoneStateListener,
        PhoneStateListener.LISTEN_CALL_STATE
      )
      listening = true
    }
  }
  private fun stopOverlayService() {
    val svc = Intent(this, OverlayService::class.java)
    stopService(svc)
  }


  /**
   * Invoked after the MapsInitializer.initialize call in onCreate; it only logs which renderer was
   * granted.
   */
  override fun onMapsSdkInitialized(renderer: Renderer) {
    when (renderer) {
      Renderer.LATEST -> Log.d("NewRendererLog", "The latest version of the renderer is used.")
      Renderer.LEGACY -> Log.d("NewRendererLog", "The legacy version of the renderer is used.")
    }
  }
}
