/*
 * Runs article generation as a foreground service that holds a partial wake lock for up to six
 * hours. A start reads the session, title and label extras, sets up the notification channel and
 * foreground notification, and takes the wake lock and timeout. It then answers the pending
 * callback once with "background". A handler timeout, a system timeout or destruction all end in
 * release, which undoes the lock, timeout, foreground state and static instance.
 */
package com.pelmebex.echovocab

import compat.ServiceStarter
import compat.ForegroundCompat
import channel.PlatformChannel
import channelresults.PendingResult

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

class ArticleGenerationService : Service() {
    var wakeLock: PowerManager.WakeLock? = null
    var session = ""
    var title = ""
    var label = ""
    val handler = Handler(Looper.getMainLooper())
    val timeoutTask = GenerationTimeoutTask(this, 1)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent stops the service at once, and START_NOT_STICKY keeps it from being
        // restarted.
        intent == null && run { stopSelf(); return START_NOT_STICKY }
        session = intent!!.getStringExtra("session") ?: ""
        title = intent.getStringExtra("title") ?: ""
        label = intent.getStringExtra("label") ?: ""
        return try {
            val mgr = getSystemService(NotificationManager::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.prepareChannel()
                val ch: NotificationChannel = ServiceStarter.createChannel(label)
                ServiceStarter.configureChannel(ch)
                mgr.createNotificationChannel(ch)
            }
            // With total 0 the progress bar starts out indeterminate.
            val n = buildNotification(0, 0)
            // The order runs from the highest API level down, so each device takes the first
            // branch it qualifies for.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> ForegroundCompat.startForegroundApi35(this, n)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> ForegroundCompat.startForegroundApi29(this, n)
                else -> startForeground(ForegroundCompat.NOTIFICATION_ID, n)
            }
            // A repeated start first lets go of the previous start's lock and timeout.
            wakeLock?.let { if (it.isHeld) it.release() }; handler.removeCallbacks(timeoutTask)
            val wl = (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "$packageName:ArticleGeneration")
            // 21,600,000 ms is six hours, and the same delay is used for the handler timeout
            // below.
            wl.acquire(21_600_000L)
            // The instance is published only after foreground start and lock succeed.
            wakeLock = wl; handler.postDelayed(timeoutTask, 21_600_000L); instance = this
            Log.d("LPV2", "[ArticleTTS] event=android_background_started session=$session")
            // The callback is cleared after one reply so that a later start cannot answer it
            // again.
            callback?.success("background"); callback = null
            START_NOT_STICKY
        } catch (e: Exception) { Log.e("LPV2", "[ArticleTTS] event=android_background_failed", e); callback?.error("generation_background_failed", e.message, null); callback = null; stopSelf(); START_NOT_STICKY }
    }

    fun buildNotification(pos: Int, total: Int): Notification {
        val intent = Intent(this, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP }
        val pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val b = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.newBuilder(this) else Notification.Builder(this)
        // For example, (3, 10) shows three of ten, while (0, 0) gives an indeterminate bar because
        // total <= 0.
        return b.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(title).setContentText(label).setContentIntent(pi).setOngoing(true).setOnlyAlertOnce(true).setCategory(Notification.CATEGORY_PROGRESS).setVisibility(Notification.VISIBILITY_PRIVATE).setProgress(total, pos, total <= 0).build()
    }

    /**
     * The listener hears "cancelled" before release so it still gets the session that timed out.
     */
    fun onBackgroundTimeout() { eventListener?.invokeMethod("cancelled", mapOf("session" to session), null); Log.d("LPV2", "[ArticleTTS] event=android_background_timeout session=$session"); release(); stopSelf() }

    /**
     * The system's foreground-service timeout ends the service the same way as the handler
     * timeout.
     */
    override fun onTimeout(startId: Int, fgsType: Int) { onBackgroundTimeout() }

    fun release() {
        // Release can run twice on the timeout path, first here and then from onDestroy, and the
        // isHeld check and nulling keep the second pass harmless.
        handler.removeCallbacks(timeoutTask); wakeLock?.let { if (it.isHeld) it.release() }; wakeLock = null
        // The identity check keeps an older service from clearing a newer instance.
        stopForeground(STOP_FOREGROUND_REMOVE); if (instance === this) instance = null
    }
    override fun onDestroy() { release(); Log.d("LPV2", "[ArticleTTS] event=android_background_finished session=$session"); super.onDestroy() }
    /**
     * The callback and eventListener are set outside this class before a start and are shared by
     * all instances.
     */
    companion object { var instance: ArticleGenerationService? = null; var callback: PendingResult? = null; var eventListener: PlatformChannel? = null }
}
