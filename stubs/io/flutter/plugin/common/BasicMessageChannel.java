// Stand-in for Flutter's io.flutter.plugin.common.BasicMessageChannel: messages of one codec on a
// named channel of a BinaryMessenger. Incoming messages go through io.sentry.MultiRoleHandler's
// message handler role, which decodes them, calls the handler and encodes its reply.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message; callback, when given, gets the decoded reply (null when none came). */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(reply == null ? null : codec.decodeMessage(reply)));
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new io.sentry.MultiRoleHandler(11, handler, this));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
