/*
 * Tests channel 1's lookup. Blank text answers false. A trimmed word starts the DEFINE activity
 * for result with request code 43021 and answers true, and another lookup while that one is open
 * answers false. When the result comes back, a dismissed event carrying the lookup's id is sent
 * once, even if a second result arrives.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A lookup opens the system dictionary; its return sends `dismissed` once. */
@RunWith(RobolectricTestRunner.class)
public class SystemDictionaryTest {
    @Test
    public void lookupOpensDefineAndItsResultSendsDismissedOnce() {
        MainActivity activity = Dart.launch();
        List<Object[]> events = Dart.listen(activity, 1);
        assertEquals(false, Dart.call(activity, 1, "lookup", "text", "  ", "id", 1).value);
        assertEquals(true, Dart.call(activity, 1, "lookup", "text", " serendipity ", "id", 7).value);
        // While the first lookup is open another is refused, and its id 8 is never reported.
        assertEquals(false, Dart.call(activity, 1, "lookup", "text", "other", "id", 8).value);

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.DEFINE", opened.intent.getAction());
        assertEquals("serendipity", opened.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(43021, opened.requestCode);

        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // This second result, arriving after the lookup has already finished, must not send
        // another event.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(1, events.size());
        assertEquals("dismissed", events.get(0)[0]);
        assertEquals(Map.of("id", 7), events.get(0)[1]);
    }
}
