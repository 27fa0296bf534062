/*
 * Robolectric tests for article generation driven from the Dart side. They check the foreground
 * service, its notification and progress, its wake lock, and the cancelled event sent on timeout.
 * startService plays the system's part: it takes the intent the activity started and runs create
 * and onStartCommand on it. It also sets activity and start, which each test then uses.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Article generation runs as a foreground service and reports back on channel 0. */
@RunWith(RobolectricTestRunner.class)
public class ArticleGenerationTest {
    private MainActivity activity;
    /**
     * The reply to the first start call, which is checked only after the service has answered it.
     */
    private Dart.Reply start;

    /** Starts a generation and runs its service the way the system does. */
    private ArticleGenerationService startService() {
        activity = Dart.launch();
        // The start call stays unanswered until the service is actually running, so its reply can
        // say where the work runs.
        start = Dart.call(activity, 0, "start", "session", "s1", "title", "Article", "label", "Generating");
        assertFalse(start.answered);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("s1", intent.getStringExtra("session"));
        // Flags 0 and start id 1, as on the system's first delivery.
        return Robolectric.buildService(ArticleGenerationService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void startAnswersBackgroundAndProgressUpdatesTheNotification() {
        ArticleGenerationService service = startService();
        // Starting the service answered the held reply with "background".
        assertEquals("background", start.value);
        assertEquals(43022, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Article", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Generating", notification.extras.getString(Notification.EXTRA_TEXT));
        // The service holds a wake lock while it generates.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A second start while s1 is running is refused with an error code rather than queued.
        assertEquals("generation_in_flight", Dart.call(activity, 0, "start", "session", "s2").code);
        assertTrue(Dart.call(activity, 0, "progress", "session", "s1", "current", 3, "total", 10).answered);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification progress = shadowOf(manager).getNotification(43022);
        // Progress 3 of 10 is shown on the same notification id the foreground call used.
        assertEquals(3, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(10, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // A stale session changes nothing.
        Dart.call(activity, 0, "progress", "session", "old", "current", 9, "total", 10);
        assertEquals(3, shadowOf(manager).getNotification(43022).extras.getInt(Notification.EXTRA_PROGRESS));

        // finish releases the wake lock, stops the service and clears the Companion instance.
        Dart.call(activity, 0, "finish", "session", "s1");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(ArticleGenerationService.Companion.getInstance());
    }

    @Test
    public void sixHourTimeoutSendsCancelled() {
        ArticleGenerationService service = startService();
        // Collects what the native side sends on that channel; each entry is a method name
        // followed by its arguments.
        List<Object[]> events = Dart.listen(activity, 0);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        // A second start command lets go of the first lock, and the six hours count from it.
        service.onStartCommand(new Intent().putExtra("session", "s1"), 0, 2);
        assertFalse(first.isHeld());
        // After one hour before the restart and five after it, it is still one hour short of six
        // hours from the restart, so nothing has been sent yet.
        ShadowLooper.idleMainLooper(5, TimeUnit.HOURS);
        assertTrue(events.isEmpty());
        // The sixth hour after the restart runs the timeout: one cancelled event naming the
        // session, a stop by the service itself, and the wake lock released.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertEquals(1, events.size());
        assertEquals("cancelled", events.get(0)[0]);
        assertEquals(Map.of("session", "s1"), events.get(0)[1]);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
