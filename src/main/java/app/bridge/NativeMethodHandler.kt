/*
 * Routes channel calls from the UI layer to Android APIs, with the constructor's kind choosing one
 * feature group: article generation service, system dictionary lookup, folder and video pickers,
 * the initial import payload, background video playback, picture-in-picture, launching another
 * app, update downloads, device identity, and payment. The pickers and the article start store the
 * pending result on MainActivity or on ArticleGenerationService, to be answered later by another
 * component. Each guards against a second concurrent request with a busy check and clears the
 * stored state again if launching fails. Later progress and finish calls reach the running service
 * through its static instance. All other calls answer at once with success, error or
 * notImplemented.
 */
package app.bridge

import methodcall.MethodCall
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import com.pelmebex.echovocab.ArticleGenerationService
import com.pelmebex.echovocab.MainActivity
import com.pelmebex.echovocab.VideoListeningBackgroundService
import compat.ForegroundCompat
import channelresults.PendingResult
import methodchannel.MethodCallHandler
import java.io.File

/**
 * One instance serves one kind, and any kind outside 0 to 9 falls through to the payment branch,
 * so a handler built with an unexpected kind still answers only "pay".
 */
class NativeMethodHandler(val activity: MainActivity, val kind: Int) : MethodCallHandler {

/**
 * Most paths answer result before returning. The article start and the three pickers answer it
 * only on failure, leaving success to whoever holds the stored callback, and payment passes result
 * on wrapped in CallbackAdapter.
 */
override fun onMethodCall(call: MethodCall, result: PendingResult) {
                // kind selects which group of channel methods this handler serves
                when (kind) {
                    0 -> {
            // With no session argument this is null, and the match below then succeeds only for a
            // service whose session also compares equal to null.
            val session = call.argument<String>("session")
        // Only the service running for this session is touched
        val service = ArticleGenerationService.instance.let {
            // A running service for another session yields null, so progress and finish become
            // no-ops that still report success.
            if (it == null || it.session != session) null else it
        }
        when (call.method) {
            "start" -> {
                // Both are checked. instance covers a service already running, and callback covers
                // a start whose service has not come up yet. Because callback is set synchronously
                // below, two quick starts cannot both pass.
                if (ArticleGenerationService.instance != null || ArticleGenerationService.callback != null) {
                    result.error("generation_in_flight", "Generation already active", null); return
                }
                // Stored before the service is started so the service side can answer it. On a
                // successful start nothing answers result here.
                ArticleGenerationService.callback = result
                val intent = Intent(activity, ArticleGenerationService::class.java)
                    .putExtra("session", session)
                    .putExtra("title", call.argument<String>("title"))
                    .putExtra("label", call.argument<String>("label"))
                try {
                    // From Android O on, a service meant for the foreground must be started with
                    // startForegroundService. Older versions use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent)
                    else activity.startService(intent)
                } catch (error: Exception) {
                    // Cleared so the next start is not rejected as generation_in_flight.
                    ArticleGenerationService.callback = null
                    result.error("generation_background_failed", error.message, null)
                }
            }
            "progress" -> {
                service?.let {
                    val manager = it.getSystemService(NotificationManager::class.java)
                    // Notifying under the shared foreground id replaces the existing notification
                    // instead of adding a second one. Missing counts default to 0, so current 3
                    // with no total gives buildNotification(3, 0).
                    manager.notify(ForegroundCompat.NOTIFICATION_ID, it.buildNotification(call.argument<Int>("current") ?: 0, call.argument<Int>("total") ?: 0))
                }
                result.success(null)
            }
            "finish" -> {
                // release is called before stopSelf. With no matching service nothing happens, and
                // the call still succeeds.
                service?.let { it.release(); it.stopSelf() }
                result.success(null)
            }
            else -> result.notImplemented()
        }
        
                    }
                    1 -> {
                when (call.method) {
                    "lookup" -> {
                        // A null text argument becomes the empty string and is refused below, the
                        // same as text that is only whitespace.
                        val query = call.argument<String>("text")?.trim().orEmpty()
                        val requestId = call.argument<Int>("id")
                        // awaitingDismiss marks a dictionary activity still open from an earlier
                        // lookup. A second lookup is refused with false rather than an error.
                        if (activity.awaitingDismiss) {
                            result.success(false)
                            return
                        }
                        // A missing id is refused because cancel can only target a lookup by its
                        // id.
                        if (query.isEmpty() || requestId == null) {
                            result.success(false)
                            return
                        }
                        try {
                            // The DEFINE action is implicit. If no installed activity handles it,
                            // startActivityForResult throws, and the catch below turns that into
                            // false.
                            val intent = Intent("android.intent.action.DEFINE")
                                .putExtra(Intent.EXTRA_TEXT, query)
                            // The flag and id are set before launching so they are already in
                            // place when the activity result arrives.
                            activity.awaitingDismiss = true
                            activity.dictionaryRequestId = requestId
                            activity.startActivityForResult(intent, activity.systemDictionaryRequest)
                            result.success(true)
                        } catch (error: Exception) {
                            // Both are reset so later lookups are not blocked. Unavailability is
                            // reported as false, not as an error.
                            activity.awaitingDismiss = false
                            activity.dictionaryRequestId = null
                            Log.d("LPV2", "[SystemDictionary] event=unavailable error=${error.javaClass.simpleName}")
                            result.success(false)
                        }
                    }
                    "cancel" -> {
                        // Closes the dictionary only when the id matches the pending lookup, so
                        // with pending id 7 a cancel for 8 does nothing. The call reports true in
                        // either case.
                        if (activity.awaitingDismiss && activity.dictionaryRequestId == call.argument<Int>("id")) {
                            activity.finishActivity(activity.systemDictionaryRequest)
                        }
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            
                    }
                    2 -> {
                when (call.method) {
                    "pickFolder" -> {
                        // publicUploadCallback holds the single result the activity answers when
                        // the picker returns, so only one upload picker may be pending at a time.
                        if (activity.publicUploadCallback != null) {
                            result.error("public_upload_busy", "A folder picker is already open", null)
                            return
                        }
                        activity.publicUploadCallback = result
                        Log.d("LPV2", "[PublicUpload] android.pick.open")
                        // The prefix grant covers documents below the chosen tree. The persistable
                        // grant allows the access to be kept beyond this process once it has been
                        // taken.
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        try {
                            activity.startActivityForResult(intent, activity.publicUploadRequest)
                        } catch (error: Exception) {
                            // Cleared so the busy check does not block the next attempt.
                            activity.publicUploadCallback = null
                            Log.d("LPV2", "[PublicUpload] android.pick.open_failed error=${error.message}")
                            result.error("public_upload_folder_picker_failed", error.message ?: "Failed to open folder picker", null)
                        }
                    }
                    else -> result.notImplemented()
                }
            
                    }
                    3 -> {
                when (call.method) {
                    "pickVideo" -> {
                        // videoPickCallback is separate from folderPickCallback, so each picker
                        // blocks only a second picker of its own type.
                        if (activity.videoPickCallback != null) {
                            result.error("video_listening_pick_busy", "A video picker is already open", null)
                            return
                        }
                        activity.videoPickCallback = result
                        Log.d("LPV2", "[VideoListening] android.pick_video.open")
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("*/*")
                            .putExtra(
                                Intent.EXTRA_MIME_TYPES,
                                arrayOf("video/*", "video/x-matroska", "application/x-matroska"),
                            )
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        try {
                            activity.startActivityForResult(intent, activity.videoPickRequest)
                        } catch (error: Exception) {
                            // Cleared so a later pickVideo is not rejected as busy.
                            activity.videoPickCallback = null
                            Log.d("LPV2", "[VideoListening] android.pick_video.open_failed error=${error.message}")
                            result.error(
                                "video_listening_video_picker_failed",
                                error.message ?: "Failed to open video picker",
                                null,
                            )
                        }
                    }
                    "pickFolder" -> {
                        if (activity.folderPickCallback != null) {
                            result.error("video_listening_folder_pick_busy", "A folder picker is already open", null)
                            return
                        }
                        // Uses its own callback and request code field, not those of the upload
                        // folder picker, so the activity can route each result back to the right
                        // caller.
                        activity.folderPickCallback = result
                        Log.d("LPV2", "[VideoListening] android.pick_folder.open")
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        try {
                            activity.startActivityForResult(intent, activity.folderPickRequest)
                        } catch (error: Exception) {
                            // Cleared so a later pickFolder is not rejected as busy.
                            activity.folderPickCallback = null
                            Log.d("LPV2", "[VideoListening] android.pick_folder.open_failed error=${error.message}")
                            result.error(
                                "video_listening_folder_picker_failed",
                                error.message ?: "Failed to open folder picker",
                                null,
                            )
                        }
                    }
                    else -> result.notImplemented()
                }
            
                    }
                    4 -> {
                if (call.method == "takeInitialPayload") {
                    // The payload is handed out once per activity instance. Later calls get null,
                    // so the same launch intent is not imported twice.
                    if (activity.initialPayloadTaken) {
                        result.success(null)
                        return
                    }
                    activity.initialPayloadTaken = true
                    // Built from the intent the activity currently holds, and returned directly as
                    // the call's result.
                    result.success(activity.buildIncomingImport(activity.intent))
                } else result.notImplemented()
            
                    }
                    5 -> {
                when (call.method) {
                    "start" -> {
                        // A missing title falls back to the same fixed default in the intent extra
                        // and in the log line.
                        val title = call.argument<String>("title")
                        try {
                            // The intent names both the service component and an explicit START
                            // action string.
                            val intent = Intent(activity, VideoListeningBackgroundService::class.java)
                                .setAction("com.pelmebex.echovocab.video_background.START")
                                .putExtra("title", title ?: "视频播放")
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent)
                            } else {
                                activity.startService(intent)
                            }
                            Log.d("LPV2", "[VideoListening] android.background_playback.start title=\"${title ?: "视频播放"}\"")
                            result.success(null)
                        } catch (error: Exception) {
                            Log.d("LPV2", "[VideoListening] android.background_playback.start_failed error=${error.message}")
                            result.error(
                                "video_background_playback_start_failed",
                                error.message ?: "Failed to start video background playback",
                                null,
                            )
                        }
                    }
                    "stop" -> {
                        try {
                            // stopService with only the component stops the service whatever
                            // action started it. A service that is not running is not treated as
                            // an error here.
                            activity.stopService(Intent(activity, VideoListeningBackgroundService::class.java))
                            Log.d("LPV2", "[VideoListening] android.background_playback.stop")
                            result.success(null)
                        } catch (error: Exception) {
                            Log.d("LPV2", "[VideoListening] android.background_playback.stop_failed error=${error.message}")
                            result.error(
                                "video_background_playback_stop_failed",
                                error.message ?: "Failed to stop video background playback",
                                null,
                            )
                        }
                    }
                    else -> result.notImplemented()
                }
            
                    }
                    6 -> {
        when (call.method) {
            "configure" -> {
                // The flags are compared with == true, so a missing or non-Boolean value counts as
                // false. For example, enabled passed as 1 turns the feature off.
                activity.configurePip(
                    call.argument<String>("subtitle").orEmpty(),
                    call.argument<Any>("enabled") == true,
                    call.argument<Any>("playing") == true,
                )
                result.success(null)
            }
            "clear" -> { activity.configurePip("", false, false); result.success(null) }
            "isActive" -> result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode)
            else -> result.notImplemented()
        }
            
                    }
                    7 -> {
                when (call.method) {
                    "isInstalled" -> result.success(
                        activity.packageManager.getLaunchIntentForPackage(activity.netDiskPackage) != null
                    )
                    "openApp" -> {
                        try {
                            val launchIntent = activity.packageManager
                                .getLaunchIntentForPackage(activity.netDiskPackage)
                            // An absent app is reported as false, not as an error, so the caller
                            // can tell "not installed" apart from a failed launch.
                            if (launchIntent == null) {
                                Log.d("LPV2", "[VideoListening] android.baidu_netdisk.not_installed")
                                result.success(false)
                            } else {
                                // NEW_TASK makes the other app open in its own task rather than on
                                // top of this activity's stack.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(launchIntent)
                                Log.d("LPV2", "[VideoListening] android.baidu_netdisk.open")
                                result.success(true)
                            }
                        } catch (error: Exception) {
                            Log.d("LPV2", "[VideoListening] android.baidu_netdisk.open_failed error=${error.message}")
                            result.error(
                                "baidu_netdisk_open_failed",
                                error.message ?: "Failed to open Baidu Netdisk",
                                null,
                            )
                        }
                    }
                    else -> result.notImplemented()
                }
            
                    }
                    8 -> {
        when (call.method) {
            "enqueue" -> {
                val url = call.argument<String>("url")
                val fileName = call.argument<String>("fileName")
                val title = call.argument<String>("title")
                try {
                    // Blank counts as missing. Both checks return before any DownloadManager work,
                    // even though they sit inside the try.
                    if (url.isNullOrBlank()) {
                        result.error("missing_url", "url is required", null)
                        return
                    }
                    if (fileName.isNullOrBlank()) {
                        result.error("missing_file_name", "fileName is required", null)
                        return
                    }
                    val uri = Uri.parse(url)
                    // The app-specific external Downloads directory needs no storage permission.
                    // When external storage is unavailable, getExternalFilesDir returns null and
                    // the cache directory is used instead.
                    val directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: activity.cacheDir
                    if (!directory.exists()) directory.mkdirs()
                    val file = File(directory, fileName)
                    // An earlier file of the same name is deleted first, so the path returned to
                    // the caller belongs only to this download.
                    if (file.exists()) file.delete()
                    // Marked with the Android package MIME type. Metered and roaming networks are
                    // both allowed, so the update is not held back by network type.
                    val request = DownloadManager.Request(uri)
                        .setTitle(title ?: "EchoVocab update")
                        .setDescription(fileName)
                        .setMimeType("application/vnd.android.package-archive")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                        .setDestinationUri(Uri.fromFile(file))
                    val downloadManager =
                        activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // enqueue returns at once with an id. The download itself proceeds in the
                    // system service and is followed through query.
                    val downloadId = downloadManager.enqueue(request)
                    Log.d("LPV2", "[AppUpdate] download.enqueue id=$downloadId url=$url file=${file.absolutePath}")
                    // The caller keeps id for query and remove, and filePath for locating the
                    // finished file.
                    result.success(
                        mapOf(
                            "id" to downloadId,
                            "filePath" to file.absolutePath,
                        ),
                    )
                } catch (error: Exception) {
                    Log.d("LPV2", "[AppUpdate] download.enqueue_failed error=${error.message}")
                    result.error(
                        "app_update_download_enqueue_failed",
                        error.message ?: "Failed to start update download",
                        null,
                    )
                }
            }
            "query" -> {
                // Read as Number because the id may arrive as Int or Long depending on its size.
                // toLong gives one type either way.
                val downloadId = call.argument<Number>("id")?.toLong()
                try {
                    if (downloadId == null) {
                        result.error("missing_id", "id is required", null)
                        return
                    }
                    val downloadManager =
                        activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // use closes the cursor on every exit, including the early return for an
                    // unknown id.
                    downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                        if (!cursor.moveToFirst()) {
                            // An unknown id, for example one already removed, is reported as
                            // STATUS_FAILED with zero sizes and an empty path, so the caller
                            // handles it like a failed download.
                            result.success(mapOf(
                                "status" to DownloadManager.STATUS_FAILED,
                                "downloadedBytes" to 0,
                                "totalBytes" to 0,
                                "filePath" to "",
                            ))
                            return
                        }
                        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        // The total size is -1 while it is still unknown, so a caller computing
                        // progress must wait for a positive value.
                        val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // A null local URI, as before any data is written, is returned as an empty
                        // filePath. Otherwise only the path part of the parsed URI is returned.
                        val localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        result.success(mapOf(
                            "status" to status,
                            "downloadedBytes" to downloaded,
                            "totalBytes" to total,
                            "filePath" to (localUri?.let { Uri.parse(it) }?.path ?: ""),
                        ))
                    }
                } catch (error: Exception) {
                    Log.d("LPV2", "[AppUpdate] download.query_failed error=${error.message}")
                    result.error(
                        "app_update_download_query_failed",
                        error.message ?: "Failed to query update download",
                        null,
                    )
                }
            }
            "remove" -> {
                val downloadId = call.argument<Number>("id")?.toLong()
                try {
                    // A missing id is treated as success with nothing removed.
                    // DownloadManager.remove also deletes the downloaded file along with the
                    // entry.
                    if (downloadId != null) {
                        val downloadManager =
                            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        downloadManager.remove(downloadId)
                    }
                    result.success(null)
                } catch (error: Exception) {
                    Log.d("LPV2", "[AppUpdate] download.remove_failed error=${error.message}")
                    result.error(
                        "app_update_download_remove_failed",
                        error.message ?: "Failed to remove update download",
                        null,
                    )
                }
            }
            else -> result.notImplemented()
        }
            
                    }
                    9 -> {
                if (call.method == "identity") {
                    // ANDROID_ID is scoped per app signing key and user on Android O and later, so
                    // it is not shared across apps.
                    val androidId = Settings.Secure.getString(
                        activity.contentResolver, Settings.Secure.ANDROID_ID,
                    )
                    // kind is always "phone" in this reply, and id may be null if the setting is
                    // absent.
                    result.success(mapOf("kind" to "phone", "id" to androidId))
                } else result.notImplemented()
            
                    }
                    else -> {
        if (call.method == "pay") {
            // A missing orderString becomes empty and is refused together with blank ones, before
            // any background work is started.
            val orderString = call.argument<String>("orderString").orEmpty()
            if (orderString.isBlank()) {
                result.error("missing_order_string", "orderString is required", null)
                return
            }
            // The payment runs off the main thread and reports back through the callback
            BackgroundExecutor.executor.execute(
                BackgroundTask(activity, orderString, CallbackAdapter(result, 0), 0),
            )
        } else {
            // Every method other than "pay" on this fallback branch is reported as not
            // implemented.
            result.notImplemented()
        }
            
                    }
                }
    }
}
