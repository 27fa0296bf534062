/*
 * Checks how MainActivity turns intents that carry files into an import payload for channel 4. A
 * launch with ACTION_SEND_MULTIPLE is read once through takeInitialPayload, and later intents
 * arrive as incomingImport events. Files under the app's own storage produce no import.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Files shared to the app are copied and handed to the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class IncomingImportTest {
    /**
     * Writes the file under the "share" folder that the test.share provider serves and returns its
     * document URI, so the app reads it through the content resolver.
     */
    private static Uri shared(String name, String text) throws Exception {
        FolderProvider.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "share"), name, text);
        return DocumentsContract.buildDocumentUri("test.share", name);
    }

    @Test
    public void launchPayloadIsTakenOnceAndNewIntentsAreSent() throws Exception {
        // Must be served before launch, because the app resolves the shared URIs while starting.
        FolderProvider.serve("test.share", new File(RuntimeEnvironment.getApplication().getFilesDir(), "share"));
        ArrayList<Uri> streams = new ArrayList<>(List.of(shared("talk.srt", "subtitle"), shared("notes.txt", "plain")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        MainActivity activity = Dart.launch(send);

        Map<?, ?> payload = (Map<?, ?>) Dart.call(activity, 4, "takeInitialPayload").value;
        assertEquals("android", payload.get("source"));
        List<?> files = (List<?>) payload.get("files");
        // Two streams were shared but only the subtitle is kept; notes.txt, typed text/plain, does
        // not appear.
        assertEquals(1, files.size());
        Map<?, ?> file = (Map<?, ?>) files.get(0);
        assertEquals("talk.srt", file.get("name"));
        assertEquals("application/x-subrip", file.get("mimeType"));
        // The path points at a copy the app made, with the same contents.
        assertEquals("subtitle", Files.readString(new File((String) file.get("path")).toPath()));
        // The payload is handed out once; a second take answers null.
        assertNull(Dart.call(activity, 4, "takeInitialPayload").value);

        List<Object[]> events = Dart.listen(activity, 4);
        // newIntent on the controller of this launch delivers a later intent to the running
        // activity, which sends it as an event instead of storing it.
        Dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, shared("movie.mp4", "video")));
        assertEquals(1, events.size());
        assertEquals("incomingImport", events.get(0)[0]);
        assertEquals("movie.mp4", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) events.get(0)[1]).get("files")).get(0)).get("name"));
    }

    @Test
    public void fileInsideAppStorageIsNotCopied() throws Exception {
        MainActivity activity = Dart.launch();
        File secret = FolderProvider.write(activity.getFilesDir(), "secret.mp4", "private");
        // A file: URI inside getFilesDir yields no import at all, while the same kind of URI in a
        // temp folder yields one file.
        assertNull(activity.buildIncomingImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(secret))));
        File outside = FolderProvider.write(Files.createTempDirectory("shared").toFile(), "open.mp4", "public");
        assertEquals(1, ((List<?>) activity.buildIncomingImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside))).get("files")).size());
    }
}
