package app.bridge;

import functions.UnaryFunction;

import results.UnitValue;

/** Takes the Dart side's reply to a WebView client callback; nothing waits on it. */
public final class ReplyCallback implements UnaryFunction {
    public final int kind;

    public ReplyCallback(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        return UnitValue.INSTANCE;
    }
}
