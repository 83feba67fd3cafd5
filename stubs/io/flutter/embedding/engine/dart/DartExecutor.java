// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, the engine's messenger. There is no Dart
// VM here: it links two ends in this process. The native end (this object) carries the app's channels; the Dart
// end (getDartMessenger, used by DartSide) stands in for the Dart code. A message sent on one end goes to the
// other end's handler for the same channel name; messages and replies are delivered on the main looper. As with
// the engine, the native end sends on the main thread only.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BinaryMessageHandler> nativeHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final End nativeEnd = new End(nativeHandlers, dartHandlers);
    private final End dartEnd = new End(dartHandlers, nativeHandlers);

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart side's end of the link. */
    public BinaryMessenger getDartMessenger() {
        return dartEnd;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // As in the engine, the app sends platform messages on the main thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Platform message on " + channel + " sent off the main thread: " + Thread.currentThread().getName());
        }
        nativeEnd.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        nativeEnd.setMessageHandler(channel, handler);
    }

    /** The bytes from 0 to the buffer's position, in a new buffer read from 0 (Flutter's hand-over). */
    private static ByteBuffer transfer(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer source = message.duplicate();
        source.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        return copy;
    }

    private final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> own;
        private final Map<String, BinaryMessageHandler> peer;

        End(Map<String, BinaryMessageHandler> own, Map<String, BinaryMessageHandler> peer) {
            this.own = own;
            this.peer = peer;
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            ByteBuffer data = transfer(message);
            mainHandler.post(() -> {
                BinaryMessageHandler handler = peer.get(channel);
                AtomicBoolean done = new AtomicBoolean(false);
                BinaryReply reply = answer -> {
                    if (done.getAndSet(true)) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    ByteBuffer replyData = transfer(answer);
                    if (callback != null) {
                        mainHandler.post(() -> callback.reply(replyData));
                    }
                };
                if (handler == null) {
                    reply.reply(null);
                    return;
                }
                try {
                    handler.onMessage(data, reply);
                } catch (Exception e) {
                    Log.e("DartExecutor", "Uncaught exception in binary message listener on " + channel, e);
                    if (!done.get()) {
                        reply.reply(null);
                    }
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                own.remove(channel);
            } else {
                own.put(channel, handler);
            }
        }
    }
}
