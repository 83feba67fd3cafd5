/*
 * Registers the plugins this app adds to the Flutter engine.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import screensecure.ScreenSecurePlugin

/**
 * The app's plugins, as the Flutter tool lists them: registered on the engine MainActivity configures.
 */
object GeneratedPluginRegistrant {
    /**
     * JvmStatic lets Java call registerWith on the object directly.
     */
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ScreenSecurePlugin())
    }
}
