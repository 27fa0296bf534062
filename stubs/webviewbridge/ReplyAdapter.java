package webviewbridge;

import kotlin.jvm.functions.Function1;

import app.bridge.CallbackAdapter;

import messagechannels.ReplyChannel;

import results.Outcome;

/**
 * Stand-in for the WebView plug-in's generated bridge (a library's internals, not served as a jar): turns the Dart side's reply into an outcome for the callback; no reply at all is a
 * connection failure.
 */
public final class ReplyAdapter implements ReplyChannel.Reply {
    private final Function1 callback;
    private final int kind;

    public ReplyAdapter(Function1 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void reply(Object message) {
        Object value = message != null ? message
                : Outcome.failure(new IllegalStateException("Unable to establish connection on channel " + kind));
        new CallbackAdapter(callback, 1).invoke(new Outcome(value));
    }
}
