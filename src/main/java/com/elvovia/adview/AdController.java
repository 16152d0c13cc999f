/*
 * Runs the load lifecycle of one ad slot and forwards its events. startLoad lets the state leave
 * NOT_LOADED only once, and load sends the request through AdRequestor. The callback stores the ad
 * data, marks it LOADED, copies its layout into the AdLayout on the main thread and notifies the
 * dispatcher. Failures go through onError, which sets ERROR, sends tracking only for the first
 * error, notifies the dispatcher and detaches the view on the main thread. The state field is
 * guarded by lock; ad data, renderer, listener and the sound flag sit in atomics.
 */
package com.elvovia.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.elvovia.adview.core.AdDataHolder;
import com.elvovia.adview.core.AdRequest;
import com.elvovia.adview.core.ErrorCode;
import com.elvovia.adview.core.FiveError;
import com.elvovia.adview.core.model.event.AdEvent;
import com.elvovia.adview.core.model.event.EventType;
import com.elvovia.adview.core.model.layout.ViewSize;
import com.elvovia.adview.core.info.AdInfo;
import com.elvovia.adview.core.loader.ImageLoader;
import com.elvovia.a.a.callback.LoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class AdController {
    private static final String TAG = "com.elvovia.a.ae";

    private final Context context;
    protected final LoadCallback config;
    final String slotId;
    private final ImageLoader imageLoader;
    private final AdListener tracker;
    private final AdRequestor requestor;
    private final AdLayout view;
    private final AdInfoProvider infoProvider;
    /**
     * Released and cleared by release; setSoundEnabled mutes or unmutes it when one is present.
     */
    final AtomicReference<OverlayView> renderer = new AtomicReference<>(null);
    private final AtomicReference<AdEventDispatcher> listener = new AtomicReference<>(null);
    final AtomicBoolean soundEnabled = new AtomicBoolean(true);
    /**
     * Null until a load succeeds; while it is null, getAdTag returns null, getCreativeType returns
     * NOT_LOADED and flushEvents sends nothing.
     */
    private final AtomicReference<AdDataHolder> adData = new AtomicReference<>(null);
    private final Object lock = new Object();
    /**
     * Filled once from the loaded ad's event list, under lock, and scanned by flushEvents.
     */
    private final List<AdEvent> pendingEvents = new ArrayList<>();
    private final AdRequest adRequest;
    // event types whose URLs are sent on every occurrence, without de-duplication
    private final Set<EventType> repeatableEvents = new HashSet<>(Arrays.asList(
            EventType.CLICK_BEACON, EventType.REWIND, EventType.PAUSE, EventType.RESUME));
    // 計測用URLが送られたかを記録する
    private final EnumMap<EventType, Set<String>> sentEvents = new EnumMap<>(EventType.class);
    private final boolean autoPlay;
    private final Handler mainHandler;
    private boolean started = false;
    private AdInfo adInfo = null;
    private double volume = 0;
    private AdState state = AdState.NOT_LOADED;
    private MainThreadRunner.VolumeController soundPlayer = null;
    private boolean finished = false;
    private boolean prepared = false;
    private boolean paused = false;
    private LogTags playerHolder = null;

    final AdDataHolder getAdData() {
        return adData.get();
    }

    /**
     * Replaces any earlier dispatcher; with a null value, load and error notifications are not
     * delivered.
     */
    final void setListener(AdEventDispatcher dispatcher) {
        listener.set(dispatcher);
    }

    /**
     * Updates the flag and the renderer's mute state right away. The volume call is posted to the
     * main thread, FULL (1) when enabled and MUTE (0) when not, and is skipped while no sound
     * player is set.
     */
    final void setSoundEnabled(boolean enabled) {
        OverlayView overlayView = renderer.get();
        soundEnabled.set(enabled);
        if (overlayView != null) {
            overlayView.setMuted(!enabled);
        }

        if (!hasSoundPlayer()) {
            return;
        }

        final Double level = enabled ? MainThreadRunner.VolumeLevel.FULL : MainThreadRunner.VolumeLevel.MUTE;
        MainThreadRunner.runOnMainThread("sound toggle to: " + level, new MainThreadRunner.ThrowingTask() {
            @Override
            public void run() throws AdLoadException {
                soundPlayer.setVolume(level);
            }
        });
    }

    /**
     * The callback is built first, but the request is sent only if startLoad moves the state to
     * LOADING; playWithSound picks the request path that also receives the tracker.
     */
    final void load(final boolean playWithSound, AdSlotHost slotHost) {
        final AdCallback cb = new AdCallback() {
            @Override
            public void onLoaded(final AdDataHolder data) {
                // A load that already ended in ERROR (e.g. a second play()) stays there.
                synchronized (lock) {
                    if (state != AdState.LOADING) {
                        return;
                    }
                    // adData is set before the state turns LOADED, under the same lock, so a
                    // caller that reads LOADED from getState also finds the data.
                    adData.set(data);
                    state = AdState.LOADED;
                    pendingEvents.addAll(data.data.events);
                }
                // View fields change on the main thread; requestLayout makes the container measure
                // again with the new ad size.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        view.layout = data.data.layout;
                        view.adContent = data.data;
                        view.size = new ViewSize(data.data.layout.width, data.data.layout.height);
                        view.htmlClickCallback = new HtmlViewHelper.ClickCallback(context);
                        view.requestLayout();
                    }
                });
                // Both posts go to the main looper in this order, so the view is updated before
                // onAdLoad runs.
                final AdEventDispatcher dispatcher = listener.get();
                if (dispatcher != null) {
                    dispatcher.dispatchLoad();
                }
            }

            @Override
            public void onError(FiveError error) {
                // Request failures enter the common error path with a retry count of 0.
                AdController.this.onError(error, 0);
            }
        };
        // A repeated call returns here after startLoad has already reported INVALID_STATE.
        if (!startLoad()) {
            return;
        }
        if (playWithSound) {
            requestor.requestAdWithSound(tracker, adRequest, cb);
        } else {
            requestor.requestAd(adRequest, cb);
        }
    }

    final CreativeType getCreativeType() {
        final AdDataHolder adData = getAdData();
        return adData == null ? CreativeType.NOT_LOADED : adData.data.creativeType;
    }

    public final AdState getState() {
        synchronized (lock) {
            return this.state;
        }
    }

    final String getAdTag() {
        final AdDataHolder adData = this.adData.get();
        if (adData == null) {
            return null;
        }
        return adData.data.tag;
    }

    /**
     * Needs AdSdk to be initialized, since the request is built from its cache store; otherwise
     * getInstance throws IllegalStateException.
     */
    AdController(final Context context,
                 LoadCallback config,
                 String slotId,
                 AdSize adSize,
                 final AdLayout view,
                 final AdRequestor requestor,
                 AdInfoProvider infoProvider,
                 final AdListener tracker,
                 ImageLoader imageLoader,
                 boolean autoPlay) {
        this.context = context;
        this.config = config;
        this.slotId = slotId;
        this.view = view;
        this.requestor = requestor;
        this.infoProvider = infoProvider;
        this.tracker = tracker;
        this.autoPlay = autoPlay;
        this.adRequest = AdRequest.create(AdSdk.getInstance().adSdkConfig.cache.store, slotId, adSize, false);
        this.imageLoader = imageLoader;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends every pending event of the given type, and nothing while ad data is absent. Repeated
     * URLs are dropped by sendEvent unless the type is in repeatableEvents.
     */
    private void flushEvents(final EventType eventType) {
        if (adData.get() == null) {
            return;
        }
        for (AdEvent ev : pendingEvents) {
            if (ev.type != eventType) {
                continue;
            }
            sendEvent(eventType, ev.url);
        }
    }

    // eventTypeとurlに応じたトラッキング処理を行う。
    private void sendEvent(final EventType eventType, final String url) {
        // Types outside repeatableEvents send each URL at most once per controller. The set for a
        // type is created on first use, and a repeated URL returns before reaching the tracker.
        if (!repeatableEvents.contains(eventType)) {
            if (!sentEvents.containsKey(eventType)) {
                sentEvents.put(eventType, new HashSet<String>());
            }
            if (!sentEvents.get(eventType).add(url)) {
                //  already sent
                return;
            }
        }
        tracker.onUrl(url);
    }

    /**
     * tracker.onDismissed runs before the state check whenever the requestor is ready, so it also
     * runs on a rejected repeat call. Only the step from NOT_LOADED to LOADING happens under the
     * lock; sound setup happens after the lock is released.
     */
    private boolean startLoad() {
        if (requestor.isReady()) {
            tracker.onDismissed();
        }
        synchronized (lock) {
            if (state != AdState.NOT_LOADED) {  // This method must be called only once for each AdView instance.
                onError(new FiveError(ErrorCode.INVALID_STATE), 0);
                return false;
            }
            state = AdState.LOADING;
        }
        setSoundEnabled(AdSdk.getInstance().isEnabled());
        return true;
    }

    /**
     * Sets ERROR from any prior state, including LOADED, so an error after loading still marks the
     * ad ERROR and detaches its view.
     */
    public final void onError(FiveError error, int retryCount) {
        AdState prevState = AdState.NOT_LOADED;
        synchronized (lock) {
            prevState = state;
            state = AdState.ERROR;
        }

        final String ex;
        // The message text depends on which parts are present: both null gives null; a message
        // alone gives the message; a cause alone gives its message and stack trace; both give the
        // message, the cause's message and the stack trace.
        if (error.message == null || error.cause == null) {
            ex = error.cause == null ? error.message : String.format("%s %s" , error.cause.getMessage(), Log.getStackTraceString(error.cause));
        } else {
            ex = String.format("%s %s %s" , error.message, error.cause.getMessage(), Log.getStackTraceString(error.cause));
        }

        final ErrorCode errorCode = error.errorCode;
        // May be null when the error comes before any successful load.
        final AdDataHolder adData = this.adData.get();
        if (prevState != AdState.ERROR) {  // 初回のエラー時のみトラッキングイベントを投げる
            tracker.onAction(adRequest, errorCode, ex, adData, soundEnabled.get(), retryCount);
            flushEvents(EventType.ERROR);
        }

        // Unlike tracking, the listener is notified on every call, with the code mapped to its
        // public form.
        final AdEventDispatcher dispatcher = listener.get();
        if (dispatcher != null) {
            dispatcher.dispatchError(ErrorCode.toPublicCode(errorCode));
        }

        // 描画更新の処理は確実にメインスレッドで行う
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                release();
            }
        });
    }

    /**
     * getAndSet clears the renderer, so it is released at most once; the parent is read before
     * removal so that it can be asked to lay out again.
     */
    private void release() {
        final ViewGroup parent;
        final OverlayView releaseView = renderer.getAndSet(null);
        if (releaseView != null) {
            releaseView.release();
        }
        parent = view == null ? null : (ViewGroup) view.getParent();
        ViewUtils.removeFromParent(view);
        if (parent != null) {
            parent.requestLayout();
        }
    }

    private boolean hasSoundPlayer() {
        return soundPlayer != null;
    }

}
