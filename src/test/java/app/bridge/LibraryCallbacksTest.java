/*
 * Robolectric tests that drive library callbacks directly: each builds a BackgroundTask with its
 * collaborators and a kind number, calls run() on the test thread, and checks what reached the
 * other end. The areas covered are emoji font loading, transport event scheduling, player period
 * tracking, WebView client messages and media load events. A last test checks ReplyAdapter's
 * wrapping and the text BaseCollection gives for itself. Each test builds its own objects, so the
 * tests share nothing but the application context.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import collectionutils.ListFactory;

import emojicallbacks.LoaderCallback;
import emojiconfig.EmojiConfigFactory;
import emojiloading.BackgroundEmojiLoader;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import mediaevents.ListenerDispatcher;
import mediasource.LoadData;
import mediasource.PeriodId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import periodtracking.PeriodQueueTracker;

import pigeonregistry.ApiRegistrar;

import playeranalytics.AnalyticsRecorder;
import playerimpl.PlayerHandle;
import playerimpl.PlayerImplementation;

import pluginmessaging.Messenger;

import results.Outcome;

import transportcct.CctBackend;
import transportmodel.TransportEvent;
import transportmodel.TransportTarget;
import transportscheduling.EventScheduler;
import transportstore.EventStore;

import webviewbridge.ClientApi;
import webviewbridge.ReplyAdapter;
import webviewbridge.ResultWrapper;
import webviewbridge.WebViewClientHost;

/** What libraries call back into, BackgroundTask kinds 1 to 5 and default, CallbackAdapter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {
    /**
     * The Robolectric application, used here for files, the package manager and a WebView.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records how a font load ended. */
    static final class FontResult implements LoaderCallback {
        /**
         * A thread-safe, unbounded queue, because the loader may call back on the executor's
         * thread while the test blocks in take or poll.
         */
        final LinkedBlockingQueue<Object> ends = new LinkedBlockingQueue<>();

        @Override
        public void onLoaded(byte[] font) {
            // new String(font) uses the default charset; the test font is ASCII, so the bytes come
            // back as the same text.
            ends.add(new String(font));
        }

        @Override
        public void onFailed(Throwable throwable) {
            ends.add(throwable);
        }
    }

    /**
     * Allows at most one thread with no core threads; the test expects both the failing and the
     * successful load to shut it down.
     */
    private static ThreadPoolExecutor fontExecutor() {
        return new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Test
    public void emojiFontLoadsFromTheProviderOrFails() throws Exception {
        FontResult result = new FontResult();
        ThreadPoolExecutor executor = fontExecutor();
        // No provider answers the emoji config action yet, so the callback gets a failure whose
        // message says so, and the executor is shut down afterwards.
        new BackgroundTask(new BackgroundEmojiLoader(context), result, executor, 1).run();
        assertEquals("EmojiCompat font provider not available on this device.",
                ((Throwable) result.ends.take()).getMessage());
        assertTrue(executor.isShutdown());

        // Files.write returns the path it wrote, so this creates the font file and keeps a File
        // for it in one step.
        File font = Files.write(new File(context.getFilesDir(), "emoji.ttf").toPath(), "glyphs".getBytes()).toFile();
        // Builds the app's FontProvider under the test.emoji authority and points its font field
        // at the file.
        Robolectric.buildContentProvider(com.pelmebex.echovocab.FontProvider.class).create("test.emoji").get().font = font;
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.emoji";
        info.packageName = context.getPackageName();
        info.name = "FontProvider";
        // Registers the provider with the package manager and makes it answer the emoji config
        // action, which is how the loader finds a font source.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(context.getPackageName(), "FontProvider"), new IntentFilter(EmojiConfigFactory.ACTION));
        // A fresh executor, since the failed run shut the first one down.
        executor = fontExecutor();
        new BackgroundTask(new BackgroundEmojiLoader(context), result, executor, 1).run();
        // poll waits up to five seconds, which allows the load to finish on the executor's thread;
        // a timeout gives null and fails the assertion.
        assertEquals("glyphs", result.ends.poll(5, TimeUnit.SECONDS));
        // awaitTermination returns true only after a shutdown, so this checks that the successful
        // load also releases the pool.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void eventsAreStoredForRegisteredBackendsOnly() {
        EventStore store = new EventStore();
        EventScheduler scheduler = new EventScheduler(store);
        // Only backends named in backendRegistry can take events.
        scheduler.backendRegistry.put("cct", new CctBackend());
        TransportTarget target = new TransportTarget("cct");
        // The error callback does nothing, because the test reads the store instead.
        new BackgroundTask(scheduler, target, error -> { }, new TransportEvent("launch", Map.of())).run();
        List<TransportEvent> stored = store.eventsFor(target);
        assertEquals(1, stored.size());
        assertEquals("launch", stored.get(0).payload);
        // Stored events carry metadata added on the way in, including sdk-version.
        assertEquals("35", stored.get(0).metadata.get("sdk-version"));

        List<String> warnings = new ArrayList<>();
        // Captures messages from the scheduler's java.util.logging logger.
        EventScheduler.LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        TransportTarget unknown = new TransportTarget("missing");
        // An unregistered backend name logs exactly one warning and stores nothing, rather than
        // throwing.
        new BackgroundTask(scheduler, unknown, error -> { }, new TransportEvent("lost", Map.of())).run();
        assertEquals(List.of("Transport backend 'missing' is not registered"), warnings);
        assertTrue(store.eventsFor(unknown).isEmpty());
    }

    @Test
    public void periodQueueUpdateKeepsWhatAnEmptyQueueDoesNotSet() {
        PlayerHandle handle = new PlayerHandle();
        handle.timeline = "timeline-1";
        handle.currentPeriodUid = "b";
        PlayerImplementation player = new PlayerImplementation(new AnalyticsRecorder(handle));
        PeriodId a = new PeriodId("a");
        PeriodId b = new PeriodId("b");
        // Kind 3 passes the queue a, b with b selected: the tracker copies the queue, takes a as
        // first and b as selected, and finds b as current by matching the handle's current uid.
        new BackgroundTask(player, ImmutableList.builder().add(a).add(b), b, 3).run();
        PeriodQueueTracker tracker = player.analytics.periodTracker;
        assertEquals(List.of(a, b), tracker.queue);
        assertEquals(a, tracker.firstPeriod);
        assertEquals(b, tracker.selectedPeriod);
        assertEquals(b, tracker.currentPeriod);
        assertEquals("timeline-1", tracker.timeline);

        handle.currentPeriodUid = "a";
        handle.timeline = "timeline-2";
        // An empty queue with no selection clears the queue and refreshes the timeline, but
        // firstPeriod stays a and currentPeriod stays b even though the handle's uid is now "a",
        // since an empty queue sets no period.
        new BackgroundTask(player, ImmutableList.builder(), null, 3).run();
        assertTrue(tracker.queue.isEmpty());
        assertEquals(a, tracker.firstPeriod);
        assertEquals(b, tracker.currentPeriod);
        assertEquals("timeline-2", tracker.timeline);
    }

    @Test
    public void webViewCallbacksReachTheDartSideOnlyForKnownClients() {
        Messenger messenger = new Messenger();
        List<Object> sent = new ArrayList<>();
        // Plays the Dart side of the requestLoading channel: it records each message and answers
        // with an empty list.
        messenger.setListener("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", (method, message) -> {
            sent.add(message);
            return List.of();
        });
        ApiRegistrar registrar = new ApiRegistrar(messenger);
        WebViewClientHost client = new WebViewClientHost(new ClientApi(registrar));
        WebView view = new WebView(context);
        // A dynamic proxy gives a WebResourceRequest whose methods all return null; the test
        // checks only its identity.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> null);
        // Registering the client in the instance manager is what lets its callbacks be sent; the
        // stranger below is never registered.
        registrar.instanceManager.addInstance(client);
        new BackgroundTask(client, view, request, 5).run();
        // Exactly one message went out, with the client, the view and the request as its
        // arguments, in that order.
        assertEquals(List.of(List.of(client, view, request)), sent);

        ClientCertRequest certRequest = new ClientCertRequest() {
            public String[] getKeyTypes() { return null; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return "example.test"; }
            public int getPort() { return 443; }
            public void proceed(PrivateKey key, X509Certificate[] chain) { }
            public void ignore() { }
            public void cancel() { }
        };
        // A client on a fresh registrar and never registered, so kind 4 with a client certificate
        // request sends nothing and instead logs a missing-instance error under WebViewBridge.
        WebViewClientHost stranger = new WebViewClientHost(new ClientApi(new ApiRegistrar(messenger)));
        new BackgroundTask(stranger, view, certRequest, 4).run();
        assertTrue(ShadowLog.getLogsForTag("WebViewBridge").get(0).msg.startsWith("missing-instance-error"));
    }

    @Test
    public void loadEventsReachTheListenerWithTheDispatchersPeriod() {
        PeriodId period = new PeriodId("p");
        LoadData data = new LoadData("https://media.invalid/a.mp4", 1024);
        List<Object[]> events = new ArrayList<>();
        // Kind 9 hands load data to the listener through a dispatcher built for index 2 and period
        // p, and the listener receives exactly those three values.
        new BackgroundTask(new ListenerDispatcher(2, period), (mediasource.SourceEventListener)
                (index, id, load) -> events.add(new Object[]{index, id, load}), data, 9).run();
        assertArrayEquals(new Object[]{2, period, data}, events.get(0));
    }

    @Test
    public void repliesAreWrappedAndCollectionsShowThemselves() {
        List<Object> received = new ArrayList<>();
        // ReplyAdapter wraps each reply in a ResultWrapper, and a non-null reply arrives unchanged
        // as its value.
        new ReplyAdapter(value -> received.add(((ResultWrapper) value).value), 7).reply("ok");
        assertEquals(List.of("ok"), received);
        // A null reply becomes a failure whose message names the number the adapter was built
        // with, 8 here.
        new ReplyAdapter(value -> received.add(((ResultWrapper) value).value), 8).reply(null);
        assertEquals("Unable to establish connection on channel 8", Outcome.exceptionOf(received.get(1)).getMessage());

        // The list is made before its elements are filled in, which works because listOf keeps the
        // array rather than copying it.
        Object[] elements = new Object[2];
        List<Object> list = ListFactory.listOf(elements);
        elements[0] = "word";
        // The list now contains itself, so toString must print a placeholder for that element or
        // it would recurse without end.
        elements[1] = list;
        assertEquals("[word, (this Collection)]", list.toString());
        // A plain string is not a Failure, so exceptionOf gives null.
        assertNull(Outcome.exceptionOf("plain"));
    }
}
