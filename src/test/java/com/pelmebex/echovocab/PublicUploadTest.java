/*
 * Tests channel 2's pickFolder through the test.upload provider. The pick opens a picker with
 * request code 43018, and a second call meanwhile is refused as busy. The picked tree is scanned
 * into counts and audio and subtitle pairs, whose files are copied into the app cache. A cancelled
 * pick answers null, and a provider that throws turns into the scan-failed error carrying its
 * message.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked folder's audio files are paired with their subtitles and copied. */
@RunWith(RobolectricTestRunner.class)
public class PublicUploadTest {
    private MainActivity activity;

    /**
     * Both tests share pickFolder's request code and busy code.
     */
    private Dart.Reply pick(Uri picked) throws InterruptedException {
        return Dart.pick(activity, 2, "pickFolder", 43018, "public_upload_busy", picked);
    }

    @Test
    public void pairsTheBestAudioWithItsSubtitle() throws Exception {
        activity = Dart.launch();
        File folder = new File(activity.getFilesDir(), "shared/Lessons");
        FolderProvider.serve("test.upload", folder);
        // Of the five files the result must count 4, with 2 audio and 1 subtitle, and must pair
        // only Lesson.MP3 with lesson.srt. So a case difference in the base name does not block a
        // pair, and other.mp3 stays unpaired.
        FolderProvider.write(folder, "Lesson.MP3", "mp3 audio");
        FolderProvider.write(folder, "lesson.wav", "wav audio");
        FolderProvider.write(folder, "lesson.srt", "1\n00:00 --> 00:01\nhello");
        FolderProvider.write(folder, "other.mp3", "unpaired");
        FolderProvider.write(folder, "notes.txt", "not listed");

        Map<?, ?> result = (Map<?, ?>) pick(FolderProvider.tree("test.upload")).value;
        assertEquals("Lessons", result.get("folderName"));
        assertEquals(4, result.get("files"));
        assertEquals(2, result.get("audioFiles"));
        assertEquals(1, result.get("subtitleFiles"));
        List<?> pairs = (List<?>) result.get("pairs");
        assertEquals(1, pairs.size());
        Map<?, ?> pair = (Map<?, ?>) pairs.get(0);
        assertEquals("Lesson.MP3", pair.get("audioName"));
        assertEquals("lesson.srt", pair.get("subtitleName"));
        File audio = new File((String) pair.get("audioPath"));
        assertEquals("mp3 audio", Files.readString(audio.toPath()));
        // Copies go into a subfolder of public_listening_upload in the cache, two levels above the
        // file.
        assertEquals(new File(activity.getCacheDir(), "public_listening_upload"), audio.getParentFile().getParentFile());
        assertEquals("1\n00:00 --> 00:01\nhello", Files.readString(new File((String) pair.get("subtitlePath")).toPath()));
        // The size is that of the source "mp3 audio", 9 bytes.
        assertEquals(9L, pair.get("audioSize"));
    }

    @Test
    public void cancelAnswersNullAndAFailingProviderTheScanError() throws Exception {
        activity = Dart.launch();
        // The provider is kept so the second pick can be made to fail.
        FolderProvider provider = FolderProvider.serve("test.upload", new File(activity.getFilesDir(), "x"));
        Dart.Reply cancelled = pick(null);
        assertEquals(true, cancelled.answered);
        assertNull(cancelled.value);

        // failing makes query throw IllegalStateException, and its message must reach the reply.
        provider.failing = true;
        Dart.Reply failed = pick(FolderProvider.tree("test.upload"));
        assertEquals("public_upload_folder_scan_failed", failed.code);
        assertEquals("provider unavailable", failed.message);
    }
}
