// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the embedding is not served on Maven Central).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends binary messages on named channels and takes the handlers for incoming ones. */
public interface BinaryMessenger {
    default void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** As in Flutter, the message is the bytes from 0 to the buffer's position; a null reply means no handler. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
