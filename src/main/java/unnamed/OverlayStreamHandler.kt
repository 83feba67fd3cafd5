/*
 * Keeps the EventSink of the overlay stream, so native code can report the overlay to Flutter.
 */
package unnamed

import io.flutter.plugin.common.EventChannel

/**
 * The sink of OverlayChannel: the call overlay being shown; null until Flutter first listens.
 */
class OverlayStreamHandler : EventChannel.StreamHandler {

    var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // A new listen overwrites the stored sink.
        eventSink = events
    }

    /** The sink is kept: once cancelled it drops what is sent to it. */
    override fun onCancel(arguments: Any?) {}
}
