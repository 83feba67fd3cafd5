/*
 * Drives ScreenSecurePlugin through its two message channels as Dart would. One is a toggle that
 * sets or clears FLAG_KEEP_SCREEN_ON on the activity's window; the other is a query that reports
 * the current state. The plugin is added to the engine of a FlutterActivity built by Robolectric,
 * and DartSide sends each message with CallMessageCodec and reads the reply. Once the plugin is
 * detached from the activity, both channels answer with an error.
 */
package screensecure

import android.app.Application
import android.os.Looper
import android.view.WindowManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CallMessageCodec
import unnamed.EnabledMessage
import unnamed.ToggleMessage

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenSecurePluginTest {
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    /**
     * The plugin is added after setup, to the engine the activity is already running.
     */
    private val engine = activity.flutterEngine!!.apply { plugins.add(ScreenSecurePlugin()) }
    private val dart = DartSide(engine)
    private val codec = CallMessageCodec()

    /**
     * Sends [message] on [channel], runs the main looper so the plugin's reply is delivered, fails
     * unless a reply came back, and returns the decoded reply.
     */
    private fun send(channel: String, message: Any?): Any? {
        val reply = dart.send(channel, message, codec)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reply.replied)
        return reply.value
    }

    @Test
    fun togglesAndQueriesKeepScreenOn() {
        // A toggle's success reply is a one-element list holding null.
        assertEquals(listOf(null), send(ScreenSecurePlugin.TOGGLE_CHANNEL, listOf(ToggleMessage(true))))
        // The flag is tested as one bit of the window's flags, which hold other bits as well.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // The query takes no message and answers with the state wrapped in a one-element list.
        assertEquals(listOf(EnabledMessage(true)), send(ScreenSecurePlugin.IS_ENABLED_CHANNEL, null))

        send(ScreenSecurePlugin.TOGGLE_CHANNEL, listOf(ToggleMessage(false)))
        assertEquals(listOf(EnabledMessage(false)), send(ScreenSecurePlugin.IS_ENABLED_CHANNEL, null))
    }

    @Test
    fun withoutActivityBothAnswerThePluginError() {
        // Once detached from the activity, the plugin has no window to act on.
        engine.plugins.detachFromActivity()
        for ((channel, message) in listOf(
            ScreenSecurePlugin.TOGGLE_CHANNEL to listOf(ToggleMessage(true)),
            ScreenSecurePlugin.IS_ENABLED_CHANNEL to null
        )) {
            // An error reply decodes to a list: the error code first, then the message.
            val error = send(channel, message) as List<*>
            assertEquals("PluginException", error[0])
            assertTrue(error[1].toString().contains("foreground activity"))
        }
    }
}
