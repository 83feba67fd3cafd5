/*
 * Implements a Flutter plugin. Attaching to the engine creates an ActivityHolder and registers two
 * BasicMessageChannels, each with a handler that gets this plugin and the channel's index. The
 * activity callbacks keep the holder pointing at the current activity. toggle acts on that
 * activity's window, so it works only between onAttachedToActivity and onDetachedFromActivity.
 */
package screensecure

import android.app.Activity
import android.view.WindowManager
import errors.PluginException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import unnamed.CallMessageCodec
import unnamed.ScreenSecureMessageHandler
import unnamed.ToggleMessage

/**
 * The keep-screen-on plugin: two message channels encoded with CallMessageCodec, one toggling
 * FLAG_KEEP_SCREEN_ON on the attached activity's window, one answering whether it is set.
 */
class ScreenSecurePlugin : FlutterPlugin, ActivityAware {

    /** Holds the attached activity; set up when the plugin joins an engine. */
    var activityHolder: ActivityHolder? = null

    /**
     * The channels are kept so that onDetachedFromEngine can unhook the same channels it
     * registered.
     */
    private var channels: List<BasicMessageChannel<Any?>> = emptyList()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        activityHolder = ActivityHolder()
        val codec = CallMessageCodec()
        // mapIndexed makes the list order the message type: the toggle channel gets 0 and the
        // isEnabled channel gets 1.
        channels = listOf(TOGGLE_CHANNEL, IS_ENABLED_CHANNEL).mapIndexed { messageType, name ->
            BasicMessageChannel<Any?>(binding.binaryMessenger, name, codec).apply {
                setMessageHandler(ScreenSecureMessageHandler(this@ScreenSecurePlugin, messageType))
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing each handler stops the engine from delivering messages to this plugin once it
        // has left the engine.
        channels.forEach { it.setMessageHandler(null) }
        channels = emptyList()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityHolder?.activity = binding.activity
    }

    /**
     * A configuration change is handled as a full detach and reattach, so the holder never keeps
     * the old activity.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        activityHolder?.activity = null
    }

    fun toggle(message: ToggleMessage) {
        // When no activity is attached, the call fails with PluginException instead of acting.
        val activity = activityHolder?.activity ?: throw PluginException(6)
        // A message whose enable is null throws NullPointerException here; adding a flag that is
        // already set, or clearing one already cleared, changes nothing.
        if (message.enable!!) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    companion object {
        // The Pigeon channel names of the Dart side's keep-screen-on API (wakelock_plus).
        const val TOGGLE_CHANNEL = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle"
        const val IS_ENABLED_CHANNEL = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled"
    }
}

/** The activity whose window the plugin acts on, while one is attached. */
class ActivityHolder {
    var activity: Activity? = null
}
