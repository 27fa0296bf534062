/*
 * Robolectric test for the uncaught exception handler that App.onCreate installs. It crashes two
 * named threads, then checks that the crash file holds one JSON object per crash with its fields
 * in a fixed order. It also checks that each exception still reaches the handler that was
 * installed before.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception appends one JSON line to files/crash/crash.json, then hands on. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Captured when the test object is built, before the test replaces it, so that restore can put
     * back the JVM-wide handler for later tests in the same process.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crash(String name, RuntimeException error) throws InterruptedException {
        // Throwing inside run makes the thread die with an uncaught exception, which goes to the
        // default handler on that same thread.
        Thread thread = new Thread(() -> {
            throw error;
        }, name);
        thread.start();
        // join waits for the handler, and so for its file write, before the next crash or the file
        // read.
        thread.join();
    }

    @Test
    public void eachCrashAppendsALineAndReachesThePreviousHandler() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        List<Throwable> handed = new ArrayList<>();
        // Installed before onCreate, so that the app's handler takes it as the previous handler to
        // pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed.add(error));
        // Called by hand, after the test's handler is in place.
        app.onCreate();

        IllegalStateException first = new IllegalStateException("first failure");
        crash("worker-1", first);
        crash("worker-2", new IllegalArgumentException("second failure"));

        // A crash appends rather than overwrites, so two crashes give two lines.
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "crash/crash.json").toPath());
        assertEquals(2, lines.size());
        JSONObject record = new JSONObject(lines.get(0));
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = record.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Android's JSONObject keeps insertion order, so this fixes the order in which the app
        // writes the fields.
        assertEquals(List.of("ts", "thread", "type", "message", "stack"), keys);
        // The timestamp is written as a JSON string, so the line starts with the ts key and an
        // opening quote.
        assertTrue(lines.get(0).startsWith("{\"ts\":\""));
        assertEquals("worker-1", record.getString("thread"));
        assertEquals(IllegalStateException.class.getName(), record.getString("type"));
        assertEquals("first failure", record.getString("message"));
        // A printed stack trace starts with the exception's toString, which includes its message.
        assertTrue(record.getString("stack").contains("first failure"));
        assertEquals("worker-2", new JSONObject(lines.get(1)).getString("thread"));
        assertEquals(2, handed.size());
        // The same exception object reaches the previous handler, not a copy or a wrapper.
        assertEquals(first, handed.get(0));
    }
}
