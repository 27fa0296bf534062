/*
 * Connects the activity to the host engine and acts as the Android side of several features,
 * answering calls and sending events over named method channels. configureFlutterEngine gives each
 * entry of CHANNELS its own NativeMethodHandler and keeps three of those channels for later
 * events: dictionary dismissal, incoming shares and picture-in-picture changes. Picker results
 * come back through onActivityResult, which answers the pending result stored for that request
 * code and clears it so each is answered at most once. Shared or viewed files and scanned folders
 * are copied into timestamped cache subfolders, and subfolders older than a day are deleted first.
 * Picture-in-picture depends on configurePip having stored the enabled, playing and subtitle state
 * that onUserLeaveHint and the auto-enter parameters read.
 */
package com.pelmebex.echovocab;

import app.bridge.DirectoryLookup;
import app.bridge.FolderPickTask;
import app.bridge.MediaEntry;
import app.bridge.NativeMethodHandler;
import app.bridge.RawPathFormatter;

import channel.PlatformChannel;

import channelresults.PendingResult;

import embedding.BaseActivity;

import pluginmessaging.Messenger;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Rational;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import compat.ServiceStarter;
import pipcompat.PipCompat;

/**
 * The request codes and pending results below are only answered here; whatever launches the
 * pickers or the dictionary must store the matching field and use the matching code, or the result
 * is ignored.
 */
public final class MainActivity extends BaseActivity {

    /** The channel of each NativeMethodHandler kind, 0 to 9, then pay (10). */
    public static final String[] CHANNELS = {
            "com.pelmebex.echovocab/article_generation",
            "com.pelmebex.echovocab/system_dictionary",
            "com.pelmebex.echovocab/public_upload",
            "com.pelmebex.echovocab/video_listening",
            "com.pelmebex.echovocab/incoming_import",
            "com.pelmebex.echovocab/video_background",
            "com.pelmebex.echovocab/subtitle_pip",
            "com.pelmebex.echovocab/baidu_netdisk",
            "com.pelmebex.echovocab/app_update",
            "com.pelmebex.echovocab/device_identity",
            "com.pelmebex.echovocab/alipay",
    };

    // Audio extensions mapped to their preference rank (lower wins).
    public static final Map<String, Integer> extensionRank = MapsKt.mapOf(
            new Pair(".mp3", 0),
            new Pair(".m4a", 1),
            new Pair(".aac", 2),
            new Pair(".wav", 3),
            new Pair(".flac", 4),
            new Pair(".ogg", 5),
            new Pair(".opus", 6),
            new Pair(".mp4", 7),
            new Pair(".webm", 8),
            new Pair(".mkv", 9)
    );

    /**
     * Entries are lower-case with a leading dot, the form extensionOf returns, so "Lesson.SRT"
     * still matches; sets are compared exactly, with no MIME fallback in the folder scans.
     */
    public static final Set<String> subtitleExtensions = SetsKt.setOf(".srt", ".vtt", ".ass", ".ssa", ".lrc", ".irc", ".css");

    /**
     * ".mp4" and ".mkv" are also keys of extensionRank, so scanPublicUpload treats them as audio
     * candidates, while scanVideoFolder lists them as videos.
     */
    public static final Set<String> videoExtensions = SetsKt.setOf(".mp4", ".m4v", ".mov", ".mkv", ".webm", ".avi");

    /**
     * Both configurePip and onUserLeaveHint build their parameters with this 16:9 ratio, so
     * changing one constant changes both paths.
     */
    private static final int PIP_ASPECT_WIDTH = 16;
    private static final int PIP_ASPECT_HEIGHT = 9;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int; it is the age
     * cutoff for pruning all three cache roots, not only the public-upload one.
     */
    private static final int PUBLIC_UPLOAD_CACHE_MAX_AGE_MS = 24 * 60 * 60 * 1000;

    /**
     * This flag, subtitlePlaying and subtitleText are all set in configurePip, and
     * picture-in-picture is entered only when all three allow it.
     */
    public boolean subtitlePipEnabled = false;
    public boolean subtitlePlaying = false;
    /**
     * Cleared when the dictionary activity returns; the shown code never sets it.
     */
    public boolean awaitingDismiss = false;
    /**
     * Null until configureFlutterEngine runs; every send through it checks for null and drops the
     * event otherwise.
     */
    public PlatformChannel systemDictionaryChannel;
    /**
     * Taken and nulled on the dictionary result, so a "dismissed" event goes out at most once per
     * stored id.
     */
    public Integer dictionaryRequestId;
    /**
     * Each pending result is read, nulled, then answered, so a late or repeated activity result
     * for the same code finds null and answers nothing.
     */
    public PendingResult publicUploadCallback;
    public PendingResult videoPickCallback;
    public PendingResult folderPickCallback;
    /**
     * Set in configureFlutterEngine; onNewIntent drops the payload when it is still null, after
     * the files have already been copied.
     */
    public PlatformChannel incomingImportChannel;
    public boolean initialPayloadTaken = false;
    /**
     * Receives "modeChanged" events from onPictureInPictureModeChanged; null before configuration,
     * in which case those events are skipped.
     */
    public PlatformChannel pipChannel;
    /**
     * Request codes are matched by exact value in onActivityResult, so these must stay distinct
     * from each other.
     */
    public final int systemDictionaryRequest = 43021;
    public final String netDiskPackage = "com.baidu.netdisk";
    public final int publicUploadRequest = 43018;
    public final int videoPickRequest = 43019;
    public final int folderPickRequest = 43020;
    /**
     * Stored trimmed, so a subtitle of only spaces counts as blank in the picture-in-picture
     * checks.
     */
    public String subtitleText = "";

    /**
     * The index of each name in CHANNELS becomes the handler's kind, so the order of CHANNELS is
     * part of the protocol with NativeMethodHandler.
     */
    @Override
    public void configureFlutterEngine(@NonNull Messenger messenger) {
        super.configureFlutterEngine(messenger);
        // One channel per name, eleven in all, indexed the same way as CHANNELS.
        PlatformChannel[] channels = new PlatformChannel[CHANNELS.length];
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            channels[kind] = new PlatformChannel(messenger, CHANNELS[kind]);
            channels[kind].setMethodCallHandler(new NativeMethodHandler(this, kind));
        }
        // Events go back on the channel of the same kind.
        ArticleGenerationService.Companion.setEventListener(channels[0]);
        // Indices 1, 4 and 6 are hard-coded, so reordering CHANNELS would send dictionary, import
        // and picture-in-picture events on the wrong channels.
        systemDictionaryChannel = channels[1];
        incomingImportChannel = channels[4];
        pipChannel = channels[6];
    }

    /**
     * Cuts at the last dot, so "talk.en.srt" gives "talk.en"; a name with no dot or a leading dot
     * only, such as ".srt", comes back unchanged.
     */
    @NonNull
    public static String stripExtension(@NonNull String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index <= 0) {
            return fileName;
        }
        String baseName = fileName.substring(0, index);
        return baseName;
    }

    /**
     * Returns the last dot and what follows in lower case, so "Clip.MP4" gives ".mp4"; no dot or a
     * trailing dot, as in "clip.", gives an empty string, while ".srt" gives ".srt".
     */
    @NonNull
    public static String extensionOf(@NonNull String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        String extension = fileName.substring(index);
        return extension.toLowerCase(Locale.ROOT);
    }

    /**
     * getColumnIndex reports a missing column as -1, so a missing column or an SQL NULL both read
     * as 0, which callers treat as unknown size or an invalid id.
     */
    public static long getLongColumn(@NonNull Cursor cursor, int columnIndex) {
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return 0L;
        }
        return cursor.getLong(columnIndex);
    }

    /**
     * Same guard as getLongColumn, but a missing column or SQL NULL gives null, which callers use
     * to skip the row.
     */
    @Nullable
    public static String getStringColumn(@NonNull Cursor cursor, int columnIndex) {
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    public static boolean isSupportedMedia(@NonNull String extension, @NonNull String mimeType) {
        if (videoExtensions.contains(extension) || subtitleExtensions.contains(extension)) {
            return true;
        }
        String lowerMime = mimeType.toLowerCase(Locale.ROOT);
        return lowerMime.startsWith("video/")
                || lowerMime.equals("application/x-subrip")
                || lowerMime.equals("text/vtt");
    }

    /**
     * Keeps only the text after the last '/' and then after the last '\\', so "a/b\\clip.srt" is
     * placed as "clip.srt"; nothing is created here, only a name not yet taken is picked.
     */
    @NonNull
    public static File resolveUniqueFile(@NonNull File directory, @NonNull String requestedName) {
        String lastPart = StringsKt.substringAfterLast(requestedName, '/', requestedName);
        String fileName = StringsKt.substringAfterLast(lastPart, '\\', lastPart);
        File file = new File(directory, fileName);
        if (!file.exists()) {
            return file;
        }
        // The counter goes between base and extension: if "clip.srt" and "clip_1.srt" exist, the
        // loop tries "clip_1.srt", then returns "clip_2.srt".
        String baseName = stripExtension(fileName);
        String extension = extensionOf(fileName);
        int index = 1;
        while (file.exists()) {
            file = new File(directory, baseName + "_" + index + extension);
            index++;
        }
        return file;
    }

    /**
     * State is stored first on every version; below Android 8.0 nothing else happens, and from 12
     * on auto-enter is turned on only when enabled, playing and a non-blank subtitle all hold.
     */
    public final void configurePip(String subtitle, boolean enabled, boolean playing) {
        subtitlePipEnabled = enabled;
        subtitlePlaying = playing;
        subtitleText = StringsKt.trim(subtitle).toString();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            PictureInPictureParams.Builder builder = ServiceStarter.newPipBuilder()
                    .setAspectRatio(new Rational(PIP_ASPECT_WIDTH, PIP_ASPECT_HEIGHT));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                PipCompat.setAutoEnter(builder, subtitlePipEnabled && subtitlePlaying && !StringsKt.isBlank(subtitleText));
                PipCompat.setSeamless(builder);
            }
            // A failure to apply the parameters is only logged, so the stored state above stays
            // updated even when the system rejects them.
            try {
                setPictureInPictureParams(builder.build());
            } catch (Exception exception) {
                Log.d("LPV2", "[SentenceSubtitlePip] params_failed error=" + exception.getMessage());
            }
        }
        // The version check comes before isInPictureInPictureMode in the && chain, so that call is
        // skipped below Android 8.0.
        Log.d("LPV2", "[SentenceSubtitlePip] configure enabled=" + enabled + " playing=" + playing + " hasSubtitle=" + (subtitleText.length() > 0) + " active=" + (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && isInPictureInPictureMode()));
    }

    /**
     * Each request-code branch returns, so only one runs; codes it does not know fall through
     * after the base class has seen them.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dictionary branch ignores resultCode, so both finishing and backing out of the
        // dictionary report "dismissed".
        if (requestCode == systemDictionaryRequest) {
            awaitingDismiss = false;
            // Read and clear first, so a second result for the same code finds null and sends
            // nothing.
            Integer id = dictionaryRequestId;
            dictionaryRequestId = null;
            if (id != null) {
                PlatformChannel channel = systemDictionaryChannel;
                if (channel != null) {
                    channel.invokeMethod("dismissed", MapsKt.mapOf(new Pair("id", id)), null);
                }
                Log.d("LPV2", "[SystemDictionary] event=dismissed id=" + id);
            }
            return;
        }
        if (requestCode == videoPickRequest) {
            PendingResult result = videoPickCallback;
            if (result != null) {
                videoPickCallback = null;
                // A cancel, a failed result or an empty Intent all end up as a null uri, which
                // answers the caller with null.
                Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    Log.d("LPV2", "[VideoListening] android.pick_video.cancelled");
                    result.success(null);
                    return;
                }
                // The persistable grant keeps the URI readable later; if it fails, for example
                // when the picker gave no persistable grant, the URI is still returned.
                try {
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception exception) {
                    Log.d("LPV2", "[VideoListening] android.pick_video.persist_failed error=" + exception.getMessage());
                }
                // Name fallback order: the provider's display name, then the last path segment,
                // then the literal "video".
                String name = queryDisplayName(uri);
                if (name == null) {
                    name = uri.getLastPathSegment();
                    if (name == null) {
                        name = "video";
                    }
                }
                // Size stays 0 when the provider has no size column, returns no row or the query
                // throws.
                long size = 0L;
                try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        size = getLongColumn(cursor, 0);
                    }
                } catch (Exception exception) {
                    // The size is optional; a failed query leaves it unknown.
                }
                Log.d("LPV2", "[VideoListening] android.pick_video.done name=\"" + name + "\" size=" + size + " uri=" + uri);
                // The caller receives the URI as a string, not a copied file path.
                result.success(MapsKt.hashMapOf(
                        new Pair("uri", uri.toString()),
                        new Pair("name", name),
                        new Pair("size", size)
                ));
            }
            return;
        }
        // The folder result is handed to a FolderPickTask on a new thread together with the
        // pending result, which is not answered here; this branch passes 1 where the public-upload
        // branch passes 0.
        if (requestCode == folderPickRequest) {
            PendingResult result = folderPickCallback;
            if (result != null) {
                folderPickCallback = null;
                Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    Log.d("LPV2", "[VideoListening] android.pick_folder.cancelled");
                    result.success(null);
                    return;
                }
                try {
                    getContentResolver().takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                } catch (Exception exception) {
                    Log.d(
                            "LPV2",
                            "[VideoListening] android.pick_folder.persist_failed error=" + exception.getMessage()
                    );
                }
                // Starting a new thread keeps the folder work off the thread that delivered this
                // result.
                new Thread(new FolderPickTask(this, uri, result, 1)).start();
            }
            return;
        }
        // Same take-and-clear, cancel and persist steps as the folder branch, then the same kind
        // of task with 0 as its last argument.
        if (requestCode == publicUploadRequest) {
            PendingResult result = publicUploadCallback;
            if (result != null) {
                publicUploadCallback = null;
                Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    Log.d("LPV2", "[PublicUpload] android.pick.cancelled");
                    result.success(null);
                    return;
                }
                try {
                    getContentResolver().takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                } catch (Exception exception) {
                    Log.d(
                            "LPV2",
                            "[PublicUpload] android.persist_permission.failed error=" + exception.getMessage()
                    );
                }
                new Thread(new FolderPickTask(this, uri, result, 0)).start();
            }
        }
    }

    @Override
    public final void onNewIntent(@NonNull Intent intent) {
        // setIntent makes a later getIntent return this newer Intent rather than the one that
        // started the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        // The copying in buildIncomingImport runs on this calling thread, before anything is sent.
        HashMap payload = buildIncomingImport(intent);
        if (payload == null) {
            Log.d("LPV2", "[VideoListening] android.incoming_import.new_intent_ignored action=" + intent.getAction());
            return;
        }
        // The file count is only for the log line; a payload always has a non-empty "files" list,
        // because buildIncomingImport returns null otherwise.
        Object obj0 = payload.get("files");
        List files = obj0 instanceof List ? (List) obj0 : null;
        int size = files != null ? files.size() : 0;
        Log.d("LPV2", "[VideoListening] android.incoming_import.new_intent files=" + size);
        PlatformChannel channel = incomingImportChannel;
        if (channel != null) {
            channel.invokeMethod("incomingImport", payload, null);
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The check only passes for Android 8.0 up to, but not including, 12.
        int sdk = Build.VERSION.SDK_INT;
        // Android 12+ enters picture-in-picture automatically via the auto-enter params.
        if (sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.S
                && subtitlePipEnabled && subtitlePlaying && !StringsKt.isBlank(subtitleText)
                && !isInPictureInPictureMode()) {
            try {
                // Any exception from preparing or entering picture-in-picture is caught and
                // logged, so leaving the app never fails because of it.
                ServiceStarter.prepare();
                PictureInPictureParams params = ServiceStarter.newPipBuilder()
                        .setAspectRatio(new Rational(PIP_ASPECT_WIDTH, PIP_ASPECT_HEIGHT))
                        .build();
                // The returned flag says whether the system accepted the request; it is only
                // logged.
                boolean entered = enterPictureInPictureMode(params);
                Log.d("LPV2", "[SentenceSubtitlePip] enter requested=" + entered);
            } catch (Exception exception) {
                Log.d("LPV2", "[SentenceSubtitlePip] enter_failed error=" + exception.getMessage());
            }
        }
    }

    /**
     * Collects URIs from the Intent, drops duplicates, copies each supported one into a fresh
     * cache subfolder and returns a map with "source" and "files", or null when there is nothing
     * to send.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public final HashMap buildIncomingImport(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        // Only send, send-multiple and view actions are handled; any other action, or none,
        // returns null before any cache work.
        if (action == null || !(action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_VIEW))) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            uris.add(dataUri);
        }
        // A single-share stream is added after the data URI; the same URI can arrive both ways.
        if (Objects.equals(intent.getAction(), Intent.ACTION_SEND)) {
            Uri streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (streamUri != null) {
                uris.add(streamUri);
            }
        }
        if (Objects.equals(intent.getAction(), Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streamUris != null) {
                uris.addAll(streamUris);
            }
        }
        // Clip data often repeats the stream extras, so the list may hold the same URI twice at
        // this point.
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int count = clipData.getItemCount();
            for (int index = 0; index < count; index++) {
                Uri clipUri = clipData.getItemAt(index).getUri();
                if (clipUri != null) {
                    uris.add(clipUri);
                }
            }
        }
        // Dedupe by URI string keeps the first occurrence and its order, so a send whose stream X
        // also appears as clip item X copies X once.
        HashSet<String> seen = new HashSet<>();
        ArrayList<Uri> uniqueUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (seen.add(uri.toString())) {
                uniqueUris.add(uri);
            }
        }
        if (uniqueUris.isEmpty()) {
            return null;
        }

        // Only direct children of the import root older than one day are deleted; listFiles
        // returns null when the root does not exist yet, which skips pruning.
        File cacheRoot = new File(getCacheDir(), "video_incoming_import");
        long cutoff = System.currentTimeMillis() - PUBLIC_UPLOAD_CACHE_MAX_AGE_MS;
        File[] candidates = cacheRoot.listFiles();
        if (candidates != null) {
            for (File candidate : candidates) {
                if (candidate.lastModified() < cutoff) {
                    FilesKt.deleteRecursively(candidate);
                }
            }
        }

        // Each call gets its own millisecond-named subfolder; two calls in the same millisecond
        // share it, and resolveUniqueFile keeps their names apart.
        File targetDir = new File(getCacheDir(), "video_incoming_import/" + System.currentTimeMillis());
        targetDir.mkdirs();

        ArrayList<Map<String, Object>> files = new ArrayList<>();
        for (Uri uri : uniqueUris) {
            try {
                // Name fallback: display name, then the text after the last '/' of the last path
                // segment, then "shared_file".
                String name = queryDisplayName(uri);
                if (name == null) {
                    String last = uri.getLastPathSegment();
                    if (last != null) {
                        name = StringsKt.substringAfterLast(last, '/', last);
                    } else {
                        name = null;
                    }
                    if (name == null) {
                        name = "shared_file";
                    }
                }
                // The resolver's MIME type wins, then the Intent's own type, then an empty string,
                // which isSupportedMedia rejects unless the extension matches.
                String mimeType = getContentResolver().getType(uri);
                if (mimeType == null) {
                    String intentMime = intent.getType();
                    mimeType = intentMime != null ? intentMime : "";
                }
                String extension = extensionOf(name);
                // Unsupported files are logged and skipped without being copied.
                if (!isSupportedMedia(extension, mimeType)) {
                    Log.d("LPV2", "[VideoListening] android.incoming_import.skip name=\"" + name + "\" mime=\"" + mimeType + "\"");
                    continue;
                }
                // A failure on one URI is caught below and logged, and the loop goes on with the
                // rest, so the result can hold fewer files than were shared.
                File outputFile = copyUriToFile(uri, name, targetDir);
                files.add(MapsKt.hashMapOf(
                        new Pair("path", outputFile.getAbsolutePath()),
                        new Pair("name", name),
                        new Pair("size", outputFile.length()),
                        new Pair("mimeType", mimeType)
                ));
            } catch (Exception exception) {
                String error = exception.getMessage();
                Log.d("LPV2", "[VideoListening] android.incoming_import.copy_failed uri=" + uri + " error=" + error);
            }
        }
        // If every URI was skipped or failed, the null return makes onNewIntent log and send
        // nothing, though an empty timestamp folder is left behind.
        if (files.isEmpty()) {
            return null;
        }
        Log.d("LPV2", "[VideoListening] android.incoming_import.ready action=" + action + " files=" + files.size());
        return MapsKt.hashMapOf(
                new Pair("source", "android"),
                new Pair("files", files)
        );
    }

    /**
     * Lists the picked tree for video and subtitle files, falls back to raw file paths and then to
     * MediaStore when the provider lists nothing, and returns videos by reference and subtitles as
     * cached copies.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public final HashMap scanVideoFolder(@NonNull Uri uri) throws IOException {
        File importRoot = new File(getCacheDir(), "video_listening_folder");
        long cutoff = System.currentTimeMillis() - PUBLIC_UPLOAD_CACHE_MAX_AGE_MS;
        File[] candidates = importRoot.listFiles();
        if (candidates != null) {
            for (File candidate : candidates) {
                if (candidate.lastModified() < cutoff) {
                    FilesKt.deleteRecursively(candidate);
                }
            }
        }

        // The tree URI itself is not a document, so a document URI for the tree root is built to
        // ask for the folder's display name.
        Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        String folderName = queryDisplayName(folderUri);
        // Fallback from the tree id, for example "primary:Movies/Show" gives "Movies/Show" after
        // ':' and "Show" after '/'; a blank result uses a fixed name instead.
        if (folderName == null) {
            String docId = DocumentsContract.getTreeDocumentId(uri);
            String name = StringsKt.substringAfterLast(docId, ':', docId);
            String fallback = StringsKt.substringAfterLast(name, '/', name);
            if (StringsKt.isBlank(fallback)) {
                fallback = "\u516c\u5171\u542c\u529b\u4e0a\u4f20";
            }
            folderName = fallback;
        }

        // The scan accepts any video or subtitle extension; audio-only types are not included
        // here.
        java.util.Set<String> supportedExtensions = CollectionsKt.toSet(CollectionsKt.union(videoExtensions, subtitleExtensions));
        ArrayList<MediaEntry> entries = listChildDocuments(uri, supportedExtensions);
        if (entries.isEmpty()) {
            // The document provider listed nothing: try raw file paths, then MediaStore.
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            ArrayList<File> rawRoots = new ArrayList<>();
            File primaryRoot = null;
            // For the primary volume, "primary:/Movies/Show/" trims to "Movies/Show" and becomes
            // /storage/emulated/0/Movies/Show, which is tried first.
            if (treeId.startsWith("primary:")) {
                String after = StringsKt.removePrefix(treeId, "primary:");
                // Trim leading and trailing '/' from the relative path.
                int start = 0;
                int end = after.length() - 1;
                while (start <= end && after.charAt(start) == '/') {
                    start++;
                }
                while (end >= start && after.charAt(end) == '/') {
                    end--;
                }
                primaryRoot = new File("/storage/emulated/0", after.substring(start, end + 1));
            }
            if (primaryRoot != null) {
                rawRoots.add(primaryRoot);
            }
            String selfVolumeRoot = "/storage/emulated/0";
            String cleanFolder = StringsKt.trim(folderName).toString();
            // Also guesses the folder by name under five common top-level directories, so "Show"
            // adds /storage/emulated/0/Download/Show, then Movies, Documents, DCIM and Pictures.
            if (cleanFolder.length() > 0) {
                File selfRoot = new File(selfVolumeRoot);
                for (String prefix : CollectionsKt.listOf("Download", "Movies", "Documents", "DCIM", "Pictures")) {
                    rawRoots.add(new File(selfRoot, prefix + "/" + cleanFolder));
                }
            }
            // Duplicate paths are dropped while keeping order, so the tree-derived root is still
            // tried before the name-based guesses.
            HashSet<String> uniqueRawPaths = new HashSet<>();
            ArrayList<File> rawPathList = new ArrayList<>();
            for (File rawRoot : rawRoots) {
                if (uniqueRawPaths.add(rawRoot.getAbsolutePath())) {
                    rawPathList.add(rawRoot);
                }
            }
            // The first directory whose lookup returns a non-empty list wins; the rest are not
            // read.
            DirectoryLookup rawLookup = new DirectoryLookup(this, 0, supportedExtensions);
            List rawFiles = null;
            for (File dir : rawPathList) {
                List items = (List) rawLookup.apply(dir);
                if (!items.isEmpty()) {
                    rawFiles = items;
                    break;
                }
            }
            List emptyList = CollectionsKt.emptyList();
            if (rawFiles == null) {
                rawFiles = emptyList;
            }
            List mediaEntries = emptyList;
            // MediaStore is asked only when no raw directory gave files, and only when the folder
            // name is not blank.
            if (rawFiles.isEmpty()) {
                String mediaFolder = StringsKt.trim(folderName).toString();
                if (mediaFolder.length() != 0) {
                    Uri filesUri = MediaStore.Files.getContentUri("external");
                    String[] projection = new String[]{"_id", "_display_name", "_size", "relative_path"};
                    ArrayList collected = new ArrayList();
                    // relative_path is matched exactly, so only files directly inside, for
                    // example, "Download/Show/" are found, and the loop stops at the first prefix
                    // that yields any match.
                    for (String rel : CollectionsKt.listOf("Download/" + mediaFolder + "/", "Movies/" + mediaFolder + "/", "Documents/" + mediaFolder + "/", "DCIM/" + mediaFolder + "/", "Pictures/" + mediaFolder + "/")) {
                        String[] args = new String[]{rel};
                        Cursor rawCursor = getContentResolver().query(filesUri, projection, "relative_path=?", args, null);
                        if (rawCursor != null) {
                            // Closes the cursor whether or not reading throws, attaching a close
                            // failure to the first error as try-with-resources would.
                            Closeable c = (Closeable) rawCursor;
                            Throwable thrown = null;
                            try {
                                Cursor cursor = (Cursor) c;
                                int idCol = cursor.getColumnIndex("_id");
                                int nameCol = cursor.getColumnIndex("_display_name");
                                int sizeCol = cursor.getColumnIndex("_size");
                                while (cursor.moveToNext()) {
                                    String okName = getStringColumn(cursor, nameCol);
                                    if (okName == null) {
                                        continue;
                                    }
                                    String okExt = extensionOf(okName);
                                    if (!supportedExtensions.contains(okExt)) {
                                        continue;
                                    }
                                    long id = getLongColumn(cursor, idCol);
                                    // A missing or NULL id reads as 0 through getLongColumn, so
                                    // such rows are skipped rather than given an invalid content
                                    // URI.
                                    if (id <= 0) {
                                        continue;
                                    }
                                    Uri itemUri = ContentUris.withAppendedId(filesUri, id);
                                    long size = getLongColumn(cursor, sizeCol);
                                    String base = stripExtension(okName);
                                    Locale locale = Locale.ROOT;
                                    base = base.toLowerCase(locale);
                                    collected.add(new MediaEntry(itemUri, okName, size, okExt, base, null));
                                }
                            } catch (Throwable e) {
                                thrown = e;
                                throw e;
                            } finally {
                                if (thrown == null) {
                                    c.close();
                                } else {
                                    try {
                                        c.close();
                                    } catch (Throwable closeError) {
                                        thrown.addSuppressed(closeError);
                                    }
                                }
                            }
                        }
                        if (!collected.isEmpty()) {
                            break;
                        }
                    }
                    mediaEntries = collected;
                }
            }
            // Raw-path files are used in preference to MediaStore rows, and both may be empty,
            // leaving the scan with no entries.
            List finalEntries = !rawFiles.isEmpty() ? rawFiles : mediaEntries;
            String rawPathStr = DocumentsContract.getTreeDocumentId(uri);
            // The directory summary is for logging only and is cut off after 30 paths with "...".
            Object rawDirSummary = CollectionsKt.joinToString(rawPathList, "|", "", "", 30, "...", new RawPathFormatter(0));
            Log.d("LPV2", "[VideoListening] android.scan_folder.raw_fallback tree=" + rawPathStr + " rawDirs=" + rawDirSummary + " rawFiles=" + rawFiles.size() + " mediaFiles=" + mediaEntries.size());
            entries = new ArrayList(finalEntries);
        }

        File cacheDir = getCacheDir();
        // Only subtitles are copied into this new timestamp subfolder; videos are not copied.
        File targetDir = new File(cacheDir, "video_listening_folder/" + System.currentTimeMillis());
        targetDir.mkdirs();

        ArrayList<Map<String, Object>> videos = new ArrayList<>();
        ArrayList<Map<String, Object>> subtitles = new ArrayList<>();
        for (MediaEntry entry : entries) {
            String name = entry.name;
            if (videoExtensions.contains(entry.extension)) {
                String path = entry.path;
                // A video entry without a raw path is returned as its URI string, so "path" can
                // hold either a file path or a content URI.
                if (path == null) {
                    path = entry.uri.toString();
                }
                videos.add(MapsKt.hashMapOf(
                        new Pair("path", path),
                        new Pair("name", name),
                        new Pair("size", entry.size)
                ));
            } else if (subtitleExtensions.contains(entry.extension)) {
                File outputFile = copyEntry(entry, targetDir);
                subtitles.add(MapsKt.hashMapOf(
                        new Pair("path", outputFile.getAbsolutePath()),
                        new Pair("name", name),
                        new Pair("size", outputFile.length())
                ));
            }
        }
        Log.d("LPV2", "[VideoListening] android.scan_folder.done folder=\"" + folderName + "\" files=" + entries.size() + " videos=" + videos.size() + " subtitles=" + subtitles.size());
        // "files" counts every listed entry, including any that matched neither extension set.
        return MapsKt.hashMapOf(
                new Pair("folderName", folderName),
                new Pair("files", entries.size()),
                new Pair("videos", videos),
                new Pair("subtitles", subtitles)
        );
    }

    /**
     * Pairs audio and subtitle files in the picked folder by lower-cased base name, copies each
     * matched pair into a fresh cache subfolder and returns the pairs with counts.
     */
    @NonNull
    public final HashMap scanPublicUpload(@NonNull Uri uri) throws IOException {
        File importRoot = new File(getCacheDir(), "public_listening_upload");
        long cutoff = System.currentTimeMillis() - PUBLIC_UPLOAD_CACHE_MAX_AGE_MS;
        File[] candidates = importRoot.listFiles();
        if (candidates != null) {
            for (File candidate : candidates) {
                if (candidate.lastModified() < cutoff) {
                    FilesKt.deleteRecursively(candidate);
                }
            }
        }

        // Folder naming follows the same display-name query and tree-id fallback as
        // scanVideoFolder.
        Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        String folderName = queryDisplayName(folderUri);
        if (folderName == null) {
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            String name = StringsKt.substringAfterLast(treeId, ':', treeId);
            String fallback = StringsKt.substringAfterLast(name, '/', name);
            if (StringsKt.isBlank(fallback)) {
                fallback = "\u516c\u5171\u542c\u529b\u4e0a\u4f20";
            }
            folderName = fallback;
        }

        Map rankMap = extensionRank;
        // Any ranked audio extension or subtitle extension is listed; everything else in the
        // folder is ignored.
        java.util.Set<String> wantedExts = CollectionsKt.union(rankMap.keySet(), subtitleExtensions);
        ArrayList<MediaEntry> entries = listChildDocuments(uri, CollectionsKt.toSet(wantedExts));
        // Sorted maps keyed by base name make the pairs come out in alphabetical order of name.
        TreeMap<String, MediaEntry> audioByStem = new TreeMap<>();
        TreeMap<String, MediaEntry> subtitleByStem = new TreeMap<>();
        for (MediaEntry entry : entries) {
            if (rankMap.containsKey(entry.extension)) {
                // Keep the audio file whose extension ranks best for each base name.
                MediaEntry currentBest = audioByStem.get(entry.baseName);
                Integer bestRank = currentBest != null ? (Integer) rankMap.get(currentBest.extension) : null;
                if (bestRank == null) bestRank = 999;

                Integer newRank = (Integer) rankMap.get(entry.extension);
                if (newRank == null) newRank = 999;
                if (currentBest == null || bestRank > newRank) {
                    audioByStem.put(entry.baseName, entry);
                }
            } else if (subtitleExtensions.contains(entry.extension)) {
                // For subtitles the last one listed wins, so "lesson1.srt" and "lesson1.vtt" leave
                // only whichever came later.
                subtitleByStem.put(entry.baseName, entry);
            }
        }

        File targetDir = new File(getCacheDir(), "public_listening_upload/" + System.currentTimeMillis());
        targetDir.mkdirs();
        ArrayList<Map<String, Object>> pairs = new ArrayList<>();
        // Audio with no subtitle of the same base name is skipped and not copied; "Lesson1.MP3"
        // pairs with "lesson1.srt" because both base names are lower-cased.
        for (Map.Entry<String, MediaEntry> item : audioByStem.entrySet()) {
            MediaEntry subtitle = subtitleByStem.get(item.getKey());
            if (subtitle == null) {
                continue;
            }
            MediaEntry entry = item.getValue();
            // An exception while copying either file ends the whole scan rather than only skipping
            // that pair.
            File audioFile = copyEntry(entry, targetDir);
            File subtitleFile = copyEntry(subtitle, targetDir);
            pairs.add(MapsKt.hashMapOf(
                    new Pair("audioPath", audioFile.getAbsolutePath()),
                    new Pair("audioName", entry.name),
                    new Pair("audioSize", audioFile.length()),
                    new Pair("subtitlePath", subtitleFile.getAbsolutePath()),
                    new Pair("subtitleName", subtitle.name),
                    new Pair("subtitleSize", subtitleFile.length())
            ));
        }
        Log.d("LPV2", "[PublicUpload] android.scan.done folder=\"" + folderName + "\" files=" + entries.size() + " audio=" + audioByStem.size() + " subtitles=" + subtitleByStem.size() + " pairs=" + pairs.size());
        // The audio and subtitle counts are of distinct base names, not files, so they can be
        // smaller than "files".
        return MapsKt.hashMapOf(
                new Pair("folderName", folderName),
                new Pair("files", entries.size()),
                new Pair("audioFiles", audioByStem.size()),
                new Pair("subtitleFiles", subtitleByStem.size()),
                new Pair("pairs", pairs)
        );
    }

    /**
     * Copies from the raw path when the entry has one, otherwise through the content resolver, in
     * 256 KiB chunks (262144 bytes), to a name from resolveUniqueFile.
     */
    @NonNull
    public final File copyEntry(@NonNull MediaEntry entry, @NonNull File directory) throws IOException {
        File destination = resolveUniqueFile(directory, entry.name);
        if (entry.path != null) {
            try (java.io.FileInputStream input = new java.io.FileInputStream(new File(entry.path))) {
                try (java.io.FileOutputStream output = new java.io.FileOutputStream(destination)) {
                    ByteStreamsKt.copyTo(input, output, 262144);
                }
            }
        } else {
            // The input is opened before the output, so a missing or unreadable source throws
            // before any destination file is created.
            try (InputStream input = getContentResolver().openInputStream(entry.uri)) {
                if (input == null) {
                    throw new IllegalArgumentException("Cannot read selected file: " + entry.name);
                }
                try (java.io.FileOutputStream output = new java.io.FileOutputStream(destination)) {
                    ByteStreamsKt.copyTo(input, output, 262144);
                }
            }
        }
        return destination;
    }

    /**
     * Copies a shared URI into directory under a free name; file URIs are read directly from disk,
     * all other schemes through the content resolver.
     */
    @NonNull
    public final File copyUriToFile(@NonNull Uri sourceUri, @NonNull String originalName, @NonNull File directory) throws IOException {
        File destination = resolveUniqueFile(directory, originalName);
        if (Objects.equals(sourceUri.getScheme(), "file")) {
            String path = sourceUri.getPath();
            if (path == null) {
                throw new IllegalArgumentException("File URI path is empty");
            }
            // Canonicalizing resolves ".." and symbolic links, so the private-storage check
            // compares the real location, not the path as written.
            File source = new File(path).getCanonicalFile();
            if (isInPrivateStorage(source)) {
                throw new IllegalArgumentException("File URI points to app-private storage");
            }
            try (java.io.FileInputStream input = new java.io.FileInputStream(source)) {
                try (java.io.FileOutputStream output = new java.io.FileOutputStream(destination)) {
                    ByteStreamsKt.copyTo(input, output, 262144);
                }
            }
        } else {
            // A null stream from the resolver becomes an IllegalArgumentException, which
            // buildIncomingImport catches and logs.
            try (InputStream input = getContentResolver().openInputStream(sourceUri)) {
                if (input == null) {
                    throw new IllegalArgumentException("Cannot read shared file: " + originalName);
                }
                try (java.io.FileOutputStream output = new java.io.FileOutputStream(destination)) {
                    ByteStreamsKt.copyTo(input, output, 262144);
                }
            }
        }
        return destination;
    }

    /**
     * Checks the canonical path against the app's data directory and, from Android 7.0, its
     * device-protected data directory, both canonicalized the same way.
     */
    private boolean isInPrivateStorage(@NonNull File canonicalFile) throws IOException {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(getApplicationInfo().dataDir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            roots.add(getApplicationInfo().deviceProtectedDataDir);
        }
        String path = canonicalFile.getPath();
        for (String root : roots) {
            if (root == null) {
                continue;
            }
            String rootPath = new File(root).getCanonicalPath();
            // Appending the separator makes "/data/user/0/app2/x" not count as inside
            // "/data/user/0/app", while the root itself still matches.
            if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public final ArrayList<MediaEntry> listChildDocuments(@NonNull Uri treeUri, @NonNull java.util.Set<String> wantedExtensions) throws IOException {
        // Lists only the direct children of the tree root; subfolders are skipped and not
        // searched.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        String[] projection = new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_SIZE};
        ArrayList<MediaEntry> entries = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(childrenUri, projection, null, null, null)) {
            // A null cursor gives an empty list, which in scanVideoFolder triggers the raw-path
            // and MediaStore fallbacks.
            if (cursor == null) {
                return entries;
            }
            int documentIdIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            int displayNameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
            while (cursor.moveToNext()) {
                // Rows are dropped when they are directories or lack an id or name, and files
                // whose extension is not wanted are dropped too.
                if (Objects.equals(getStringColumn(cursor, mimeTypeIndex), DocumentsContract.Document.MIME_TYPE_DIR)) {
                    continue;
                }
                String documentId = getStringColumn(cursor, documentIdIndex);
                if (documentId == null) {
                    continue;
                }
                String name = getStringColumn(cursor, displayNameIndex);
                if (name == null) {
                    continue;
                }
                String extension = extensionOf(name);
                if (!wantedExtensions.contains(extension)) {
                    continue;
                }
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                long size = getLongColumn(cursor, sizeIndex);
                // The base name is lower-cased with the root locale so matching by base name does
                // not depend on letter case or device language.
                String base = stripExtension(name);
                Locale locale = Locale.ROOT;
                base = base.toLowerCase(locale);
                entries.add(new MediaEntry(documentUri, name, size, extension, base, null));
            }
        }
        return entries;
    }

    /**
     * Returns the provider's display name or null; any query error, such as a missing permission,
     * also gives null so callers fall back to their own name.
     */
    @Nullable
    public final String queryDisplayName(@NonNull Uri uri) {
        String[] projection = new String[]{OpenableColumns.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return getStringColumn(cursor, 0);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Reports each picture-in-picture change as "modeChanged" with an "active" flag; nothing is
     * sent before the channel is configured.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, @NonNull Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Log.d("LPV2", "[SentenceSubtitlePip] mode_changed active=" + isInPictureInPictureMode);
        PlatformChannel channel = pipChannel;
        if (channel != null) {
            channel.invokeMethod("modeChanged", MapsKt.mapOf(new Pair("active", isInPictureInPictureMode)), null);
        }
    }
}
