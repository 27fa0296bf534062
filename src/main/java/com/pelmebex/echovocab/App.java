/*
 * Records crashes and installs a process-wide crash handler. onCreate captures the existing
 * default uncaught-exception handler and replaces it with an UncaughtExceptionLogger that receives
 * this application and that previous handler. saveCrashReport writes each report as one UTF-8 JSON
 * line appended under the app's private files directory.
 */
package com.pelmebex.echovocab;

import app.bridge.UncaughtExceptionLogger;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class App extends Application {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    // Appends one JSON line describing the crash to files/crash/crash.json
    public final void saveCrashReport(Thread thread, Throwable throwable) throws IOException {
        File crashDir;

        // The crash directory is created on first use so that opening crash.json below can create
        // the file inside it.
        crashDir = new File(this.getFilesDir(), "crash");

        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        File crashFile= new File(crashDir, "crash.json");
        // Five fields in a fixed order: an ISO-8601 timestamp with milliseconds and zone offset,
        // the thread name, the exception class, its message and the full stack trace.
        Pair[] pairs = new Pair[]{new Pair("ts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date())), new Pair("thread", thread.getName()), new Pair("type", throwable.getClass().getName()), new Pair("message", throwable.getMessage()), new Pair("stack", Log.getStackTraceString(throwable))};
        // The capacity is sized for the five pairs.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(5));
        MapsKt.putAll(map, pairs);
        JSONObject obj = new JSONObject(map);
        String json = obj.toString();
        // The trailing newline ends each report, so the file can be read back one JSON object per
        // line.
        String text = json + "\n";

        // Append mode keeps earlier reports instead of overwriting them.
        FileOutputStream stream = new FileOutputStream(crashFile, true);

        try {
            stream.write(text.getBytes(Charsets.UTF_8));
        } catch (Throwable error) {
            // closeFinally closes the stream and attaches any close failure to the write error
            // before it is rethrown.
            CloseableKt.closeFinally(stream, error);
            throw error;
        }

        stream.close();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The previous handler is read before the new one is set, so it can be passed along rather
        // than lost.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this, old));
    }
}
