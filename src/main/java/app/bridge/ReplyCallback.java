/*
 * A Kotlin callback that ignores whatever value it is given and always returns Unit, so a reply is
 * accepted and then dropped.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Takes the Dart side's reply to a WebView client callback; nothing waits on it. */
public final class ReplyCallback implements Function1 {
    public final int kind;

    public ReplyCallback(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        return Unit.INSTANCE;
    }
}
