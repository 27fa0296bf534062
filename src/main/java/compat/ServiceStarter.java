/*
 * Builds the silent, low-importance notification channel, the notification builder tied to it, and
 * a picture-in-picture params builder. Every method that builds something uses API 26 classes, so
 * callers must check the SDK level before calling them. The channel should be configured with
 * configureChannel and applyChannelSettings before it is registered with the system.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.app.Notification;

/** Notification channel and picture-in-picture builders for API 26 and later. */
public final class ServiceStarter {
    /**
     * The notification builder and the channel share this id; on API 26 and later, a notification
     * posted to an id with no registered channel is not shown.
     */
    public static final String CHANNEL_ID = "echovocab_background";

    /** Nothing to set up before a channel is made; kept for the callers' API-level guard. */
    public static void prepareChannel() {
    }

    /** Nothing to set up before the picture-in-picture builder is made. */
    public static void prepare() {
    }

    public static NotificationChannel createChannel(String label) {
        // IMPORTANCE_LOW shows the notification without sound or a heads-up popup.
        return new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createChannel() {
        // Uses the fixed default label, which is the channel name users see in system settings.
        return createChannel("视频播放");
    }

    /**
     * Channel settings take effect only if they are set before the channel is registered; after
     * that, the system keeps the first values.
     */
    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void applyChannelSettings(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static PictureInPictureParams.Builder newPipBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
