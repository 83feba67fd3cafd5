package messaging

import android.util.Log

/**
 * The error reply of a message channel in the layout the Dart side reads as a PlatformException:
 * code (the exception's class name), message, details (cause and stack trace).
 */
fun wrapError(exception: Throwable): List<Any?> = listOf(
    exception.javaClass.simpleName,
    exception.toString(),
    "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
)
