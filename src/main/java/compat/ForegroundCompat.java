/*
 * Puts a service in the foreground under one fixed notification id; the two variants differ only
 * in the foreground service type they pass.
 */
package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Puts the article service in the foreground with the type its manifest entry declares. */
public final class ForegroundCompat {
    /**
     * The test reads this back as the foreground notification id, and progress updates post to the
     * same id so that they replace the notification.
     */
    public static final int NOTIFICATION_ID = 43022;

    public static void startForegroundApi35(Service service, Notification notification) {
        // The media processing type must also be declared for the service in the manifest,
        // otherwise startForeground throws.
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING);
    }

    public static void startForegroundApi29(Service service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
