/*
 * Wraps the previous uncaught-exception handler: it first asks the app to save a crash report for
 * the thread and throwable, then passes both on to the previous handler if one was given.
 */
package app.bridge;

import com.pelmebex.echovocab.App;

import kotlin.jvm.internal.Intrinsics;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    public final App app;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionLogger(App app, Thread.UncaughtExceptionHandler previousHandler) {
        this.app = app;
        this.previousHandler = previousHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        // Failures while saving the report must not stop delegation to the previous handler.
        try {
            // A null argument throws here and is swallowed, which skips the report but not
            // delegation.
            Intrinsics.checkNotNull(thread);
            Intrinsics.checkNotNull(th);
            app.saveCrashReport(thread, th);
        } catch (Throwable th2) {
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
