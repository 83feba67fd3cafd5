// Stand-in for the app's Dart side (not part of Flutter's API): what the Dart code does over the engine's channels,
// for tests and runs without a Dart VM. It calls native methods, listens to event channels, sends
// BasicMessageChannel messages and answers the native side's method calls, all through the engine's messenger
// and the channels' codecs. Answers arrive on the main looper (under Robolectric: shadowOf(getMainLooper()).idle()).
package io.flutter.embedding.engine.dart;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import java.util.ArrayList;
import java.util.List;

public final class DartSide {
    private final BinaryMessenger messenger;

    public DartSide(FlutterEngine engine) {
        this.messenger = engine.getDartExecutor().getDartMessenger();
    }

    /** MethodChannel(channel).invokeMethod(method, arguments) from Dart. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(messenger, channel).invokeMethod(method, arguments, reply);
        return reply;
    }

    /** Answers the native side's invokeMethod calls on channel (null removes the handler: native calls then get notImplemented). */
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        new MethodChannel(messenger, channel).setMethodCallHandler(handler);
    }

    /** BasicMessageChannel(channel, codec).send(message) from Dart; the reply's value is the decoded answer. */
    public <T> Reply send(String channel, T message, MessageCodec<T> codec) {
        Reply reply = new Reply();
        new BasicMessageChannel<>(messenger, channel, codec).send(message, answer -> reply.success(answer));
        return reply;
    }

    /** EventChannel(channel).receiveBroadcastStream(arguments).listen(...) from Dart. */
    public Stream listen(String channel, Object arguments) {
        Stream stream = new Stream(channel);
        messenger.setMessageHandler(channel, (message, reply) -> {
            if (message == null) {
                stream.ended = true;
            } else {
                try {
                    stream.events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message));
                } catch (FlutterException e) {
                    stream.errors.add(e);
                }
            }
            reply.reply(null);
        });
        stream.listenReply = invokeMethod(channel, "listen", arguments);
        return stream;
    }

    /** One answer, filled in when it arrives; replied stays false until then. */
    public static final class Reply implements MethodChannel.Result {
        public boolean replied;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public void success(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replied = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            replied = true;
            notImplemented = true;
        }
    }

    /** The events, errors (code, message, details in FlutterException) and end received on one event channel. */
    public final class Stream {
        public final String channel;
        public final List<Object> events = new ArrayList<>();
        public final List<FlutterException> errors = new ArrayList<>();
        public boolean ended;
        public Reply listenReply;

        Stream(String channel) {
            this.channel = channel;
        }

        public Reply cancel() {
            messenger.setMessageHandler(channel, null);
            return invokeMethod(channel, "cancel", null);
        }
    }
}
