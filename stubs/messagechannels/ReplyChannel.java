package messagechannels;

import pluginmessaging.Codec;
import pluginmessaging.Messenger;

/**
 * Stand-in for the Flutter engine's basic message channel (no Flutter engine here): a message to
 * the Dart side's listener of that name, whose answer goes to the reply.
 */
public final class ReplyChannel {
    public interface Reply {
        void reply(Object message);
    }

    public final Messenger messenger;
    public final String name;
    public final Codec codec;

    public ReplyChannel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, Reply reply) {
        // Unlike BasicMessageChannel, the codec is unused and the reply comes synchronously,
        // before send returns.
        Object answer = messenger.send(name, null, message);
        if (reply != null) {
            reply.reply(answer);
        }
    }
}
