/*
 * Checks channel 5 against VideoListeningBackgroundService. start sends a START intent to the
 * service, which runs in the foreground with a notification titled from the intent's extra. A STOP
 * intent makes the service stop itself, and the channel's stop asks the platform to stop the
 * service.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Video background playback runs as a foreground service with its notification. */
@RunWith(RobolectricTestRunner.class)
public class VideoBackgroundTest {
    /**
     * Builds a fresh service for the intent and runs one start command, so each call shows the
     * notification that this intent alone produces; the notification id must be 43021.
     */
    private static String titleShown(Intent intent) {
        VideoListeningBackgroundService service = Robolectric.buildService(VideoListeningBackgroundService.class, intent)
                .create().startCommand(0, 1).get();
        assertEquals(43021, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void startShowsTheTitleAndStopEndsTheService() {
        MainActivity activity = Dart.launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(Dart.call(activity, 5, "start", "title", "Episode 3").answered);
        Intent started = app.getNextStartedService();
        assertEquals("com.pelmebex.echovocab.video_background.START", started.getAction());
        assertEquals("Episode 3", titleShown(started));
        // A blank title falls back to the service's fixed default title.
        assertEquals("视频播放", titleShown(new Intent(started).putExtra("title", "  ")));

        VideoListeningBackgroundService service = Robolectric.buildService(VideoListeningBackgroundService.class,
                new Intent("com.pelmebex.echovocab.video_background.STOP")).create().startCommand(0, 1).get();
        // isStoppedBySelf shows that the service called stopSelf on STOP rather than being stopped
        // from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());

        assertTrue(Dart.call(activity, 5, "stop").answered);
        // The channel's stop must target this service class.
        assertEquals(VideoListeningBackgroundService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
