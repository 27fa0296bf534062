/*
 * A Runnable that, when run, wraps a stored result in an Outcome and passes it to a Kotlin
 * listener.
 */
package tasks;

import kotlin.jvm.functions.Function1;

import results.Outcome;

/** Hands a background result to its listener on the UI thread: kind 2 a value, 3 a failure. */
public final class UiResultDispatcher implements Runnable {
    public final Function1 listener;
    public final int kind;
    public final Object value;

    public UiResultDispatcher(Function1 listener, int i, Object value) {
        this.listener = listener;
        this.kind = i;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every kind other than 3 passes the value as a success. For kind 3, the value must be a
        // Throwable, or the cast throws ClassCastException.
        listener.invoke(new Outcome(kind == 3 ? Outcome.failure((Throwable) value) : value));
    }
}
