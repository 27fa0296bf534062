/*
 * Exercises two channels. Channel 7 checks for and opens another app by package name, and channel
 * 8 drives the platform DownloadManager for update files. The first test installs the package
 * through Robolectric's package manager together with a launcher activity, and both calls answer
 * false until that exists. The second test checks the argument errors, the target path under the
 * app's external downloads folder, the request title, and the query and remove round trip.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The netdisk app is found and opened; an update download is enqueued, queried, removed. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskAndUpdateTest {
    @Test
    public void netdiskIsOpenedInANewTaskOnceInstalled() {
        MainActivity activity = Dart.launch();
        // Before installation both calls answer false rather than an error.
        assertEquals(false, Dart.call(activity, 7, "isInstalled").value);
        assertEquals(false, Dart.call(activity, 7, "openApp").value);

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.baidu.netdisk";
        // The package, an activity and a main/launcher filter for it are all registered, so the
        // package manager can resolve a launch intent for it.
        packages.installPackage(info);
        ComponentName launcher = new ComponentName("com.baidu.netdisk", "com.baidu.netdisk.Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        assertEquals(true, Dart.call(activity, 7, "isInstalled").value);
        assertEquals(true, Dart.call(activity, 7, "openApp").value);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.netdisk", opened.getComponent().getPackageName());
        // The opened intent must carry FLAG_ACTIVITY_NEW_TASK, so the other app starts in its own
        // task.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void updateDownloadIsEnqueuedQueriedAndRemoved() throws Exception {
        MainActivity activity = Dart.launch();
        // Each missing argument is reported with its own error code, not a generic failure.
        assertEquals("missing_url", Dart.call(activity, 8, "enqueue", "fileName", "app.apk").code);
        assertEquals("missing_file_name", Dart.call(activity, 8, "enqueue", "url", "https://updates.invalid/app.apk").code);
        File target = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        // A stale file is placed at the target first, to check that enqueue removes it, as
        // asserted below.
        FolderProvider.write(target.getParentFile(), "app.apk", "old build");

        Map<?, ?> enqueued = (Map<?, ?>) Dart.call(activity, 8, "enqueue", "url", "https://updates.invalid/app.apk",
                "fileName", "app.apk").value;
        assertEquals(target.getAbsolutePath(), enqueued.get("filePath"));
        assertTrue(!target.exists());
        // The enqueued id is the key of the request in the shadow DownloadManager, which keeps the
        // title that was set.
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class))
                .getRequest((Long) enqueued.get("id"));
        assertEquals("EchoVocab update", shadowOf(request).getTitle());

        Map<?, ?> status = (Map<?, ?>) Dart.call(activity, 8, "query", "id", enqueued.get("id")).value;
        // The download's own row: its destination path, not the unknown id's failure.
        assertEquals(target.getAbsolutePath(), status.get("filePath"));
        assertEquals("missing_id", Dart.call(activity, 8, "query").code);
        Dart.call(activity, 8, "remove", "id", enqueued.get("id"));
        // After remove, the same id queries as STATUS_FAILED instead of answering with an error.
        assertEquals(DownloadManager.STATUS_FAILED, ((Map<?, ?>) Dart.call(activity, 8, "query", "id", enqueued.get("id")).value).get("status"));
    }
}
