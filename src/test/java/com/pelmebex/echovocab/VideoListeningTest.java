/*
 * Tests channel 3's two pickers through FolderProvider. pickVideo, with request code 43019,
 * answers the document's URI, name and size. pickFolder, with request code 43020, lists a tree's
 * videos by document URI and copies its subtitles to local files. When the picked tree lists
 * nothing, the app falls back to a relative-path query on the "media" authority, which the
 * provider answers with numbered rows.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked video is named and sized; a picked folder lists videos and copies subtitles. */
@RunWith(RobolectricTestRunner.class)
public class VideoListeningTest {
    private MainActivity activity;

    private Dart.Reply pick(String method, int requestCode, Uri picked) throws InterruptedException {
        // Each picker has its own busy code, so the second call inside Dart.pick is checked
        // against the right one.
        String busy = method.equals("pickVideo") ? "video_listening_pick_busy" : "video_listening_folder_pick_busy";
        return Dart.pick(activity, 3, method, requestCode, busy, picked);
    }

    @Test
    public void pickedVideoAnswersNameAndSize() throws Exception {
        activity = Dart.launch();
        File folder = new File(activity.getFilesDir(), "videos");
        FolderProvider.serve("test.videos", folder);
        FolderProvider.write(folder, "clip.mp4", "twelve bytes");
        Uri video = DocumentsContract.buildDocumentUri("test.videos", "clip.mp4");

        Map<?, ?> picked = (Map<?, ?>) pick("pickVideo", 43019, video).value;
        // Size 12 is the byte length of "twelve bytes".
        assertEquals(Map.of("uri", video.toString(), "name", "clip.mp4", "size", 12L), picked);
        Dart.Reply cancelled = pick("pickVideo", 43019, null);
        assertEquals(true, cancelled.answered);
        assertNull(cancelled.value);
    }

    @Test
    public void folderListsVideosByUriAndCopiesSubtitles() throws Exception {
        activity = Dart.launch();
        File folder = new File(activity.getFilesDir(), "Show");
        FolderProvider.serve("test.videos", folder);
        FolderProvider.write(folder, "e1.mp4", "first");
        FolderProvider.write(folder, "e2.mkv", "second");
        FolderProvider.write(folder, "e1.srt", "subtitle text");
        FolderProvider.write(folder, "readme.txt", "skipped");

        Map<?, ?> result = (Map<?, ?>) pick("pickFolder", 43020, FolderProvider.tree("test.videos")).value;
        assertEquals("Show", result.get("folderName"));
        // files counts 3 of the four written, leaving out readme.txt. e2.mkv is still listed as a
        // video although the provider gives .mkv no MIME type.
        assertEquals(3, result.get("files"));
        List<?> videos = (List<?>) result.get("videos");
        assertEquals(2, videos.size());
        Map<?, ?> first = (Map<?, ?>) videos.get(0);
        assertEquals("e1.mp4", first.get("name"));
        // Videos are reported by a document URI built on the tree rather than a copied path, while
        // subtitles point at local copies.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(FolderProvider.tree("test.videos"), "e1.mp4").toString(),
                first.get("path"));
        Map<?, ?> subtitle = (Map<?, ?>) ((List<?>) result.get("subtitles")).get(0);
        assertEquals("subtitle text", Files.readString(new File((String) subtitle.get("path")).toPath()));
    }

    @Test
    public void emptyProviderFallsBackToMediaStoreRows() throws Exception {
        activity = Dart.launch();
        FolderProvider.serve("test.videos", new File(activity.getFilesDir(), "empty"));
        File media = new File(activity.getFilesDir(), "media");
        FolderProvider.serve("media", media);
        // The file is written under Movies/empty, named after the picked folder, and that is where
        // the expected row is found.
        FolderProvider.write(new File(media, "Movies/empty"), "movie.mp4", "movie");

        Map<?, ?> result = (Map<?, ?>) pick("pickFolder", 43020, FolderProvider.tree("test.videos")).value;
        List<?> videos = (List<?>) result.get("videos");
        assertEquals(1, videos.size());
        assertEquals(Map.of("path", "content://media/external/file/1", "name", "movie.mp4", "size", 5L), videos.get(0));
    }
}
