/*
 * Runs as a foreground service that keeps a playback notification on screen while video listening
 * continues in the background. On Android O and later, onCreate registers a notification channel
 * through the ServiceStarter helpers before onStartCommand posts the notification. onStartCommand
 * either handles the STOP action by removing the notification and stopping, or builds an ongoing
 * notification that reopens MainActivity and promotes the service to the foreground. The service
 * is started only, never bound.
 */
package com.pelmebex.echovocab;

import compat.ServiceStarter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import kotlin.text.StringsKt;

public final class VideoListeningBackgroundService extends Service {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Channels exist only from API 26; older versions post the notification without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = this.getSystemService(NotificationManager.class);

        // ServiceStarter prepares, creates and configures the channel in this order, and it is
        // registered before any notification that relies on it is posted.
        ServiceStarter.prepareChannel();
        NotificationChannel channel = ServiceStarter.createChannel();
        ServiceStarter.configureChannel(channel);
        ServiceStarter.applyChannelSettings(channel);
        nm.createNotificationChannel(channel);

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts this sticky service, which then falls
        // through to the normal start path.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.pelmebex.echovocab.video_background.STOP":
                    Log.d("LPV2", "[VideoListening] android.background_service.stop_action");
                    // 1 is STOP_FOREGROUND_REMOVE, so the notification is dismissed as well as
                    // demoted.
                    this.stopForeground(1);
                    this.stopSelf();
                    // 2 is START_NOT_STICKY, so an explicitly stopped service is not recreated.
                    return 2;
            }
        }

        // Default title, used when the "title" extra is absent or blank; for example "  " falls
        // back to it.
        String text = "视频播放";
        if (intent != null) {
            String note = intent.getStringExtra("title");
            if (note != null) {
                if (!StringsKt.isBlank(note)) {
                    text = note;
                }

            }

        }

        Log.d("LPV2", "[VideoListening] android.background_service.start title=\"" + text + "\"");

        Intent openIntent = new Intent(this, MainActivity.class);
        // The two flags are distinct bits, so adding them equals OR-ing them; an existing
        // MainActivity is brought to the front instead of stacking a new one.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
        // FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity( this,0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);

        Notification notification;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = ServiceStarter.newBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }

        // The chained settings make the notification non-dismissible, categorize it as media
        // transport and show its full content on the lock screen.
        builder.setSmallIcon(android.R.drawable.ic_media_play);

        (builder.setContentTitle(text)).setContentText("视频听力播放中").setContentIntent(pendingIntent).setOngoing(true).setCategory("transport").setVisibility(Notification.VISIBILITY_PUBLIC);

        notification = builder.build();

        // A fixed ID means repeated starts replace the same notification rather than adding new
        // ones.
        this.startForeground(43021, notification);

        // 1 is START_STICKY, so the system recreates the service after killing it.
        return 1;
    }

    @Override
    public final void onDestroy() {
        Log.d("LPV2", "[VideoListening] android.background_service.destroy");
        // The notification is also removed here, which covers stops that bypass the STOP action.
        this.stopForeground(1);

        super.onDestroy();

    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
