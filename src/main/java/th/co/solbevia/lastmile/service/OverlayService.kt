/*
 * A started service that cannot be bound. It adds one ImageView to the WindowManager in onCreate
 * and removes it in onDestroy, and overlayView links the two steps.
 */
package th.co.solbevia.lastmile.service

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import th.co.solbevia.lastmile.R

/**
 * The call overlay: while a call goes on with the app in the background, a small view floats over
 * other apps and a tap on it brings the app back. MainActivity starts it (addOverlay, onPause) and
 * stops it (removeOverlay, onResume, onDestroy). Without the overlay permission it stops itself.
 */
class OverlayService : Service() {

    private var overlayView: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The permission is checked on every create because the user can revoke it at any time;
        // returning early leaves overlayView null, so onDestroy removes nothing.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf()
            return
        }
        val view = ImageView(this).apply {
            setImageResource(R.drawable.ic_launcher_foreground)
            setOnClickListener {
                packageManager.getLaunchIntentForPackage(packageName)?.let {
                    // A service is not an activity, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
        // This is 64 dp in pixels, for example 128 px at density 2.0, and it is used for both
        // width and height.
        val size = (64 * resources.displayMetrics.density).toInt()
        // The view sits in an application overlay window at the top end corner; the window takes
        // no focus, so keys stay with the app underneath.
        val params = WindowManager.LayoutParams(
            size, size,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.END }
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        // The view is stored only after addView returns, so a failed add leaves nothing for
        // onDestroy to remove.
        overlayView = view
    }

    override fun onDestroy() {
        overlayView?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        overlayView = null
        super.onDestroy()
    }
}
