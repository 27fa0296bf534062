/*
 * Runs one piece of work chosen by kind, with the three stored values cast to the types that case
 * needs. Kind 0 calls PayTask.payV2 and posts the result or failure back to the activity's UI
 * thread. Kind 1 builds an emoji font config and starts its metadata load on a given pool. Kind 2
 * hands a transport event to a registered backend and reports through callback. Kind 3 replaces a
 * player's tracked period queue, kinds 4 and 5 forward WebView client events over a message
 * channel, and any other kind sends a load event to a listener.
 */
package app.bridge;

import android.app.Activity;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import collectionutils.ListFactory;

import com.alipay.sdk.app.PayTask;
import com.google.common.collect.ImmutableList;

import emojicallbacks.LoaderCallback;

import emojiconfig.EmojiConfigFactory;

import emojifont.FontEmojiConfig;
import emojifont.FontLoadCallback;
import emojifont.FontMetadataLoader;

import emojiloading.BackgroundEmojiLoader;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import mediaevents.ListenerDispatcher;

import mediasource.LoadData;
import mediasource.PeriodId;
import mediasource.SourceEventListener;

import messagechannels.ReplyChannel;

import periodtracking.PeriodQueueTracker;

import pigeonerrors.ErrorReports;

import pigeonregistry.ApiRegistrar;

import playeranalytics.AnalyticsRecorder;

import playerimpl.PlayerHandle;
import playerimpl.PlayerImplementation;

import pluginmessaging.Codec;
import pluginmessaging.Messenger;

import tasks.ScheduleCallback;
import tasks.UiResultDispatcher;

import transportbackends.Backend;

import transportcct.CctBackend;

import transportmodel.TransportEvent;
import transportmodel.TransportTarget;

import transportscheduling.EventScheduler;
import transportscheduling.ScheduledEventAction;

import transportstore.EventStore;

import transportsync.SyncGuard;

import webviewbridge.ClientApi;
import webviewbridge.InstanceRegistry;
import webviewbridge.ReplyAdapter;
import webviewbridge.WebViewClientHost;

/** Runnable whose work is selected by {@code kind}; each case unpacks the three captured values. */
public final class BackgroundTask implements Runnable{
    /**
     * Picks the branch in run: 0 to 5 each have their own case, and every other value falls to the
     * default load-event dispatch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Assigned by the typed constructor and read only by case 2, which passes null on success and
     * the exception on failure.
     */
    public ScheduleCallback callback;

    /**
     * Always kind 2; the fields then hold scheduler, target and event in that order, matching how
     * case 2 casts them, and callback is told how the scheduling ended.
     */
    public BackgroundTask(EventScheduler first, TransportTarget second,
            ScheduleCallback third, TransportEvent fourth) {
        kind = 2;
        this.first = first;
        this.second = second;
        this.third = fourth;
        this.callback = third;
    }

    /**
     * Serves every kind; first, second and third must have the types that kind's case casts them
     * to, or run throws ClassCastException.
     */
    public BackgroundTask(Object first, Object second, Object third, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) this.first;
                String orderInfo = (String) this.second;
                final CallbackAdapter resultListener = (CallbackAdapter) this.third;

                // Any Throwable from creating the task or from payV2 is caught, so the listener
                // always hears back.
                try {
                    PayTask task = new PayTask(activity);
                    Map<String, String> result = task.payV2(orderInfo, true);
                    // UiResultDispatcher kind 2 carries the result map to the UI thread, and kind
                    // 3 below carries the failure.
                    activity.runOnUiThread(new UiResultDispatcher(resultListener, 2, result));
                } catch (Throwable exc) {
                    activity.runOnUiThread(new UiResultDispatcher(resultListener, 3, exc));
                }
                return;
            }
            case 1: {
                BackgroundEmojiLoader loader = (BackgroundEmojiLoader) this.first;
                LoaderCallback loaderCallback = (LoaderCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                // Throws NullPointerException here when loader is null, before any config is
                // built.
                loader.getClass();
                try {
                    FontEmojiConfig config = EmojiConfigFactory.create(loader.context);
                    // A null config means no font provider; the exception lands in the catch
                    // below, so the caller learns of it through onFailed.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) config.metadataLoader;
                    // Assigning under the loader's own lock orders this write with any other code
                    // that holds the same lock.
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor;
                    }
                    // On success the pool stays open, since FontLoadCallback is given it; only the
                    // failure path below shuts it down.
                    config.metadataLoader.load(new FontLoadCallback(loaderCallback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    loaderCallback.onFailed(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            case 2: {
                TransportTarget target = (TransportTarget) this.second;
                // These reads sit before the try, so a null target throws out of run instead of
                // reaching the callback.
                String backendName = target.backendName;
                TransportEvent event = (TransportEvent) this.third;
                EventScheduler scheduler = (EventScheduler) this.first;
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    Backend backend = scheduler.backendRegistry.get(backendName);
                    // An unregistered backend drops the event after a warning; the callback gets
                    // the error, nothing is thrown to the caller.
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        callback.onSchedule(new IllegalArgumentException(format));
                        return;
                    } else {
                        // Any backend that is not a CctBackend throws ClassCastException, which
                        // the catch below logs and hands to the callback.
                        TransportEvent decorated = ((CctBackend) backend).decorate(event);
                        SyncGuard guard = scheduler.guard;
                        // The decorated event is stored through the scheduler's guard; reaching
                        // the next call means storing did not throw, so null signals success.
                        ScheduledEventAction action = new ScheduledEventAction(scheduler, target, decorated, 0);
                        ((EventStore) guard).runGuarded(action);
                        callback.onSchedule(null);
                        return;
                    }
                } catch (Exception e) {
                    // Only Exception is caught; an Error thrown here leaves run without calling
                    // the callback.
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.onSchedule(e);
                    return;
                }
            }
            case 3: {
                PlayerImplementation player = (PlayerImplementation) this.first;
                player.getClass();
                ImmutableList.Builder builder = (ImmutableList.Builder) this.second;
                // Building consumes the collected periods; index 0 of this list becomes the first
                // period.
                ImmutableList periods = builder.build();
                AnalyticsRecorder analytics = player.analytics;
                PlayerHandle handle = analytics.player;
                handle.getClass();
                PeriodQueueTracker tracker = analytics.periodTracker;
                tracker.getClass();
                // The queue is replaced wholesale, not merged, so earlier entries missing from
                // periods are dropped.
                tracker.queue = ImmutableList.copyOf(periods);
                // With an empty list, firstPeriod and selectedPeriod keep their earlier values and
                // third is never read.
                if (!periods.isEmpty()) {
                    tracker.firstPeriod = (PeriodId) periods.get(0);
                    PeriodId selectedPeriod = (PeriodId) this.third;
                    selectedPeriod.getClass();
                    tracker.selectedPeriod = selectedPeriod;
                }
                // An existing currentPeriod is kept; it is only resolved from the new queue when
                // none is set yet.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(handle,
                            tracker.queue, tracker.firstPeriod,
                            tracker.period);
                }
                // Runs last, after the queue and periods are updated, so the refresh sees the new
                // values.
                tracker.refresh(handle.currentState());
                return;
            }
            case 4: {
                // The channel's reply reaches this ReplyCallback through ReplyAdapter kind 7
                // below.
                ReplyCallback replyCallback = new ReplyCallback(3);
                WebViewClientHost client = (WebViewClientHost) this.first;
                ClientApi api = client.api;
                api.getClass();
                WebView webView = (WebView) this.second;
                // Throws if the view is null, before the registry check, so nothing is sent.
                Intrinsics.checkNotNullParameter(webView, "viewArg");
                ClientCertRequest clientCertRequest = (ClientCertRequest) this.third;
                Intrinsics.checkNotNullParameter(clientCertRequest, "requestArg");
                ApiRegistrar registrar = api.registrar;
                registrar.getClass();
                // A client missing from the instance registry is only reported; no message goes
                // out and no reply arrives.
                if (!((InstanceRegistry) registrar.instanceManager).containsInstance(client)) {
                    ErrorReports.report("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                    return;
                } else {
                    Codec codec = registrar.getCodec();
                    // The message arguments are client, view and request, in that order.
                    new ReplyChannel((Messenger) registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null).send(ListFactory.listOf(client, webView, clientCertRequest), new ReplyAdapter(replyCallback, 7));
                    return;
                }
            }
            case 5: {
                // Same flow as case 4 for requestLoading, with ReplyAdapter kind 8 and a
                // WebResourceRequest in place of the cert request.
                ReplyCallback replyCallback = new ReplyCallback(3);
                WebViewClientHost client = (WebViewClientHost) this.first;
                ClientApi api = client.api;
                api.getClass();
                WebView webView = (WebView) this.second;
                Intrinsics.checkNotNullParameter(webView, "webViewArg");
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.third;
                Intrinsics.checkNotNullParameter(webResourceRequest, "requestArg");
                ApiRegistrar registrar = api.registrar;
                registrar.getClass();
                if (!((InstanceRegistry) registrar.instanceManager).containsInstance(client)) {
                    ErrorReports.report("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                    return;
                } else {
                    Codec codec = registrar.getCodec();
                    new ReplyChannel((Messenger) registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null).send(ListFactory.listOf(client, webView, webResourceRequest), new ReplyAdapter(replyCallback, 8));
                    return;
                }
            }
            default: {
                ListenerDispatcher dispatcher = (ListenerDispatcher) this.first;
                int index = dispatcher.index;
                Object listener = this.second;
                // The dispatcher's index and periodId tag the event; second is the listener and
                // third the load data passed to onLoadEvent.
                LoadData loadData = (LoadData) this.third;
                ((SourceEventListener) listener).onLoadEvent(index, dispatcher.periodId, loadData);
                return;
            }
        }
    }
}
