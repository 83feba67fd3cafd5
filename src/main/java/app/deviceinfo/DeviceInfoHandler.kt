/*
 * Answers the Flutter side's calls on its channel: a heartbeat stamps TimeSyncState with a time
 * and the caller's sync flag, and any other method is refused.
 */
package app.deviceinfo

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import securestore.SecureStoreEntryPoint
import syncstate.TimeSyncState
import v4.b_2

/**
 * The lastMile/deviceInfo handler ([kind] 20). While the Flutter side runs it calls "heartbeat"
 * (argument isSynced: whether its clock is synced, true when left out); for 90 s after each one
 * the native side asks it for tokens ("getToken" on this same channel) and takes its tracking
 * thresholds. The time is the one those readers compare with: TrueTime once synced, else the device's.
 */
class DeviceInfoHandler(
    private val activity: Activity,
    private val kind: Int,
    private val secureStore: SecureStoreEntryPoint
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any method but heartbeat gets notImplemented, which the Flutter side sees as
        // MissingPluginException.
        when (call.method) {
            "heartbeat" -> {
                // Both fields are written before the reply, so the Flutter call completes only
                // once TimeSyncState holds this heartbeat.
                TimeSyncState.lastSyncTime = if (b_2.c()) b_2.d().time else System.currentTimeMillis()
                TimeSyncState.isSynced = call.argument<Boolean>("isSynced") ?: true
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
