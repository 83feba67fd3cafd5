/*
 * Answers platform channel messages for one of two operations, fixed by messageType when the
 * handler is built. Type 0 passes a ToggleMessage to the plugin's toggle; any other value reports
 * whether the current activity window has FLAG_KEEP_SCREEN_ON set. Each reply is a list holding
 * the result or null, or what wrapError builds from a thrown error.
 */
package unnamed

import android.app.Activity
import android.view.WindowManager
import errors.PluginException
import io.flutter.plugin.common.BasicMessageChannel
import messaging.wrapError
import screensecure.ScreenSecurePlugin

class ScreenSecureMessageHandler(
  private val plugin: ScreenSecurePlugin,
  private val messageType: Int
) :
  BasicMessageChannel.MessageHandler<Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (this.messageType) {
      0 -> {
        val args = message as List<Any?>
        val msgArg = args[0] as ToggleMessage
        val wrapped: List<Any?> = try {
          plugin.toggle(msgArg)
          listOf(null)
        } catch (exception: Throwable) {
          wrapError(exception)
        }
        reply.reply(wrapped)
      }

      else -> {
        val wrapped: List<Any?> = try {
          val holder = plugin.activityHolder!!
          // A missing activity becomes PluginException(6), which the catch turns into an error
          // reply.
          val activity = holder.activity as Activity? ?: throw PluginException(6)
          val enabled: Boolean =
            (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
          listOf(EnabledMessage(enabled))
        } catch (exception: Throwable) {
          wrapError(exception)
        }
        reply.reply(wrapped)
      }
    }
  }
}
