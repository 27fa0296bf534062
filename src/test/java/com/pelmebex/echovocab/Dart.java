/*
 * Drives MainActivity from tests the way the Dart side would. It builds the activity through
 * Robolectric with a given intent or the launcher intent, and keeps the controller in a static
 * field so tests can deliver new intents later. It sends method calls through the activity's
 * messenger, using the channel names in MainActivity.CHANNELS. Each call records its outcome in a
 * Reply and then idles the main looper, so answers posted there arrive before the caller reads
 * them. await extends this with polling for answers posted from background threads, pick combines
 * both for pickers, and listen captures what the platform side sends back.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import channelresults.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side: launches the app as Android does and calls its channels by name. */
final class Dart {
    /** One answer of a channel call, as the Dart side receives it. */
    static final class Reply implements PendingResult {
        /**
         * Set by every kind of outcome, so a caller can tell an answer of null apart from no
         * answer yet; await polls this flag.
         */
        boolean answered;
        Object value;
        /**
         * Error details are dropped; only the code and the message are kept.
         */
        String code;
        String message;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answered = true;
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    /**
     * Holds the controller of the latest launch only, because each launch replaces it. Tests that
     * call newIntent must use it right after their own launch.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Resolves the app's own launch intent through the package manager, so launch() starts the
     * activity as the home screen would.
     */
    static Intent launcherIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static MainActivity launch(Intent intent) {
        // setup() runs create, start, resume and visible in that order, so the channels are
        // registered before any call is made.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    static MainActivity launch() {
        return launch(launcherIntent());
    }

    /** Calls a method on the channel of that kind with key, value, key, value... arguments. */
    static Reply call(MainActivity activity, int kind, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments pair up by position: ("url", u, "fileName", f) gives {url=u, fileName=f}. An
        // odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.getMessenger().call(MainActivity.CHANNELS[kind], method, arguments, reply);
        // Runs what the handler posted to the main looper, so synchronous answers are recorded
        // before the reply is returned.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** Waits for an answer that a background thread posts to the UI thread. */
    static Dart.Reply await(Dart.Reply reply) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds. The reply is then returned
        // unanswered rather than failing here.
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return reply;
    }

    /** Opens a picker, checks that a second call is busy, then answers the picker (null cancels). */
    static Reply pick(MainActivity activity, int kind, String method, int requestCode, String busyCode, Uri picked)
            throws InterruptedException {
        Reply reply = call(activity, kind, method);
        // The second call is made while the first picker is still open, so it must be refused with
        // the busy code; its own Reply is not kept.
        assertEquals(busyCode, call(activity, kind, method).code);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // A null Uri becomes RESULT_CANCELED with no data; any other Uri becomes RESULT_OK with
        // the Uri as the intent's data.
        shadowOf(activity).receiveResult(picker.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        // The picker's result may be handled off the UI thread, so this waits for the answer
        // instead of returning at once.
        return await(reply);
    }

    /** What the platform side sends on that channel: method and arguments, in order. */
    static List<Object[]> listen(MainActivity activity, String channel) {
        List<Object[]> events = new ArrayList<>();
        // The listener returns null to the platform side for every event. Events are appended in
        // arrival order, so index 0 is the first one sent.
        activity.getMessenger().setListener(channel, (method, arguments) -> {
            events.add(new Object[]{method, arguments});
            return null;
        });
        return events;
    }

    /**
     * Resolves the channel name through CHANNELS, the same way call does.
     */
    static List<Object[]> listen(MainActivity activity, int kind) {
        return listen(activity, MainActivity.CHANNELS[kind]);
    }
}
