/*
 * Checks start-up: the test application is App, and launch registers eleven channels on the
 * messenger, which are printed for reference. Channel 9's identity reports the device kind and
 * ANDROID_ID. Every channel answers its listed method, and answers an unknown method with
 * notImplemented.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts App, then MainActivity, which registers every channel. Prints them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchRegistersEveryChannel() {
        // Robolectric builds the application class declared in the manifest, so this confirms that
        // App is the one declared.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Dart.launch();
        ArrayList<String> channels = new ArrayList<>(activity.getMessenger().channels());
        channels.forEach(name -> System.out.println("channel " + name));
        // The loop below indexes CHANNELS from 0 to 10, so this count and the known array must
        // change together.
        assertEquals(11, channels.size());

        Map<?, ?> identity = (Map<?, ?>) Dart.call(activity, 9, "identity").value;
        assertEquals("phone", identity.get("kind"));
        // The id must equal the ANDROID_ID that the platform settings return.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), identity.get("id"));
        // A method each channel answers at once (the pickers of 2 and 3 answer when they return).
        String[] known = {"finish", "cancel", null, null, "takeInitialPayload", "stop", "clear",
                "isInstalled", "remove", "identity", "pay"};
        for (int kind = 0; kind < 11; kind++) {
            if (known[kind] != null) {
                Dart.Reply reply = Dart.call(activity, kind, known[kind]);
                assertTrue(MainActivity.CHANNELS[kind], reply.answered && !reply.notImplemented);
            }
            // Every channel, including the pickers, must answer an unknown method with
            // notImplemented.
            assertTrue(MainActivity.CHANNELS[kind], Dart.call(activity, kind, "unknownMethod").notImplemented);
        }
    }
}
