/*
 * Shows an interstitial ad as a full-screen translucent overlay added straight to the
 * WindowManager, with a portrait and a landscape WebView. load() validates, then fetches an
 * advertising id; its callback builds the request, prepares both WebViews, sets LOADING and starts
 * an AdLoader, whose AdLoadListener moves the state to LOADED or FAILURE. show() checks network,
 * state and display rate, adds the view to the window, attaches the WebView for the current
 * orientation and sends the tracking URL. close() and destroy() remove the view and release the
 * loader and WebViews. Every outcome goes to the InterstitialCallback given to the constructor.
 */
package net.valmedex.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import net.valmedex.exception.AdIllegalStateException;
import net.valmedex.exception.AdLoadException;
import net.valmedex.exception.DisplaySizeTooSmallException;
import net.valmedex.exception.FrameIdNotFoundException;
import net.valmedex.exception.NetworkNotFoundException;
import net.valmedex.internal.type.AdNetwork;
import net.valmedex.internal.model.AdSize;
import net.valmedex.internal.model.AdvertisingId;
import net.valmedex.internal.request.url.AdRequestUrlBuilder;
import net.valmedex.internal.request.url.UrlValidator;
import net.valmedex.internal.util.AdvertisingIdProvider;
import net.valmedex.internal.util.IntentUtils;
import net.valmedex.log.Logger;
import net.valmedex.listener.InterstitialCallback;

/**
 * Built only in code with a frame id and a callback, so it has none of the constructors that
 * layout inflation uses; the lint warning for that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class InterstitialAdView extends RelativeLayout {

    private static final Logger log = new Logger(InterstitialAdView.class);

    /**
     * Checked for emptiness in validateOnLoad, then turned into both the frame URL and the request
     * URL in prepareAdRequest.
     */
    private final String frameId;

    /**
     * Called with no null checks, so the constructor needs a non-null callback.
     */
    private InterstitialCallback listener;

    /**
     * INIT goes to LOADING in loadAd, then to LOADED or FAILURE through AdLoadListener or
     * prepareAdRequest, and to SHOW in show(); destroy() sets DESTROY from any state. LOADED is
     * the only state that passes the state checks in checkCanShow.
     */
    private enum State {
        INIT,
        LOADING,
        LOADED,
        SHOW,
        FAILURE,
        DESTROY
    }

    private State state;

    /**
     * Chance from 0 to 1 that show() really displays; it starts at 1.0 and is replaced from the ad
     * settings on a successful load.
     */
    private double displayRate;

    /**
     * Set to null by destroy(); load() refuses DESTROY before it would call fetch on it.
     */
    private AdvertisingIdProvider advertisingIdProvider;

    /**
     * Holds the default id until the fetch returns; the request URL is built from whichever value
     * is here at that point.
     */
    private AdvertisingId advertisingId;

    /**
     * Impression URL after a successful load or error URL after a failed one, sent by
     * trackImpression.
     */
    private URL trackingUrl;

    /**
     * ADMOB makes shouldShowByRate ignore displayRate.
     */
    private AdNetwork adNetwork = AdNetwork.OTHER;

    /**
     * Kept as an empty string rather than null, like subPlacement, so the URL builder never
     * receives null from these fields.
     */
    private String placement = "";

    private String subPlacement = "";

    /**
     * Both WebViews are recreated on each loadAd and both get the ad content, but only the one
     * that matches the orientation is a child at a time.
     */
    private AdWebView portraitView;

    private AdWebView landscapeView;

    private AdLoader adLoader;

    /**
     * Kept from a load failure and handed to onAdShowFailed when show() is later called in
     * FAILURE.
     */
    private Exception causeException;


    /**
     * Loads nothing; the state starts at INIT and the display rate at 1.0, so an ad whose settings
     * never arrive cannot be skipped by rate.
     */
    public InterstitialAdView(Context context, String frameId, InterstitialCallback listener) {
        super(context);
        this.frameId = frameId;
        this.listener = listener;
        this.setInitState();
        this.displayRate = 1.0;
        this.setAdvertisingId(AdvertisingId.createDefault());
        this.advertisingIdProvider = new AdvertisingIdProvider();
    }


    private void setAdvertisingId(AdvertisingId advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Null arguments become OTHER or an empty string. The values count for any request built after
     * this call, because prepareAdRequest reads them only once the id fetch has returned.
     */
    public void setAdParams(AdNetwork adNetwork, String placement, String spotId) {
        if (adNetwork == null) {
            this.adNetwork = AdNetwork.OTHER;
        } else {
            this.adNetwork = adNetwork;
        }
        if (placement == null) {
            this.placement = "";
        } else {
            this.placement = placement;
        }
        if (spotId == null) {
            this.subPlacement = "";
        } else {
            this.subPlacement = spotId;
        }
    }


    /**
     * Requests an ad asynchronously.
     *
     * The result of each phase of ad loading is reported through {@link InterstitialCallback}.
     */
    public void load() {

        // A refused load reports onAdLoadFailed and leaves the state and any earlier loader as
        // they were.
        if (!validateOnLoad()) {
            return;
        }

        // The request is not built here: AdvertisingIdCallback stores the fetched id and then
        // calls loadAd().
        advertisingIdProvider.fetch(getContext(), new AdvertisingIdCallback(this));
    }

    /**
     * A destroyed instance is refused first, then the frame id, then the network. A failure is
     * reported through onAdLoadFailed and leaves the state unchanged.
     */
    private boolean validateOnLoad() {
        log.debug("validateOnLoad()");

        // Only DESTROY is refused, so load() while LOADING, LOADED or FAILURE starts a new request
        // whose loader replaces the earlier one.
        if (isDestroyed()) {
            log.debug("AdInterstitialListener#onLoadFailure(AdIllegalStateException e):destroy");
            listener.onAdLoadFailed(new AdIllegalStateException("The ad is destroyed."));
            return false;
        }

        if (TextUtils.isEmpty(frameId)) {
            log.debug("AdInterstitialListener#onLoadFailure(FrameIdNotFoundException e)");
            listener.onAdLoadFailed(new FrameIdNotFoundException());
            return false;
        }

        if (!IntentUtils.isNetworkConnected(getContext())) {
            log.debug("AdInterstitialListener#onLoadFailure(NetworkNotFoundException e)");
            listener.onAdLoadFailed(new NetworkNotFoundException());
            return false;
        }

        return true;
    }

    /**
     * LOADING must be set before adLoader.load(), because AdLoadListener drops any result that
     * arrives while the state is not LOADING.
     */
    private void loadAd() {

        if (!prepareAdRequest()) {
            return;
        }

        applyLayout();
        initWebViews();
        setLoadingState();
        adLoader.load();
    }

    /**
     * Sets FAILURE on a malformed URL or encoding error and stores the cause for show(). A loader
     * from an earlier load() is stopped before it is replaced.
     */
    private boolean prepareAdRequest() {
        try {
            // Either call may throw; then the earlier loader and WebViews stay untouched, because
            // the old loader is destroyed only after both URLs are built.
            URL frameUrl = UrlValidator.toFrameUrl(frameId);
            URL requestUrl = AdRequestUrlBuilder.build(getContext(), frameId, advertisingId, false, adNetwork, placement, subPlacement);
            if (adLoader != null) {
                adLoader.destroy();
            }
            adLoader = new AdLoader(frameUrl, requestUrl, new AdLoadListener(this, listener));
            return true;

        } catch (MalformedURLException | UnsupportedEncodingException e) {
            // The stored cause and the reported exception are separate instances that wrap the
            // same error.
            setCauseException(new AdLoadException(e));
            // FAILURE makes a later show() report the stored cause and destroy the instance.
            setFailureState();
            log.debug("AdInterstitialListener#onLoadFailure(Exception e)", e);
            listener.onAdLoadFailed(new AdLoadException(e));
            return false;
        }
    }

    /**
     * Color.argb(170, 0, 0, 0) is black at about two-thirds opacity (170 of 255), so the app stays
     * dimly visible around the ad.
     */
    private void applyLayout() {
        // 背景透過色
        setBackgroundColor(Color.argb(170, 0, 0, 0));

        // View Size
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

    }

    /**
     * Both WebViews share one client, so a link behaves the same in either orientation. The
     * WebViews of an earlier load() are released first.
     */
    private void initWebViews() {

        // Link handling: the close scheme closes the ad; other URLs go to an app that can handle
        // them, or stay in the WebView if none can.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false leaves a null URL to the WebView's default handling.
                if (url == null) return false;

                // The ad content requests closing through this scheme
                if (url.startsWith("zucksadclose://")) {
                    close();
                    return true;
                }

                // A URL that contains "zucks_dncb=1" is still opened but does not report
                // onAdTapped.
                if (!url.contains("zucks_dncb=1")) {
                    log.debug("AdInterstitialListener#onTapAd()");
                    listener.onAdTapped();
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (IntentUtils.isIntentAvailable(view.getContext(), intent)) {
                    // close() runs before the activity starts, so onAdClosed is reported before
                    // the app is left.
                    close();
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    log.debug("This intent is not available. URL=" + url);
                    // False lets the WebView load the URL itself when no app can handle it.
                    return false;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Page errors are only logged; the load state and the callback are not changed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                log.debug("errorCode=" + errorCode);
                log.debug("description=" + description);
                log.debug("failingUrl=" + failingUrl);
            }

        };

        // Both WebViews are created and released together, so checking one stands for both.
        if (portraitView != null) {
            this.removeAllViews();
            portraitView.release();
            landscapeView.release();
        }
        portraitView = new AdWebView(getContext(), Configuration.ORIENTATION_PORTRAIT);
        portraitView.setWebViewClient(webViewClient);

        landscapeView = new AdWebView(getContext(), Configuration.ORIENTATION_LANDSCAPE);
        landscapeView.setWebViewClient(webViewClient);
    }

    /**
     * Close this instance.
     * If the view is attached to WindowManager, it will be detached from the manager
     * and {@link InterstitialCallback#onAdClosed()} is called. The instance is destroyed afterwards.
     */
    public void close() {
        // Must run before destroy(), because removeFromWindow returns false once the state is
        // DESTROY and onAdClosed would then never fire.
        boolean visible = removeFromWindow();
        destroy();
        // Closing an ad that was never added to the window reports nothing.
        if (visible) {
            log.debug("AdInterstitialListener#onCloseAd()");
            listener.onAdClosed();
        }
    }

    /**
     * Show an interstitial ad over this activity.
     */
    public void show() {

        if (!checkCanShow()) {
            return;
        }

        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // addView throws BadTokenException when the window token of the host activity is no
            // longer valid.
            wm.addView(this, getWindowManagerLayoutParams());
            attachWebViewForOrientation();
            // SHOW is set before onAdShowing, so a show() from inside that callback is refused as
            // already showing.
            setShowState();
            log.debug("AdInterstitialListener#onShowAd()");
            listener.onAdShowing();
            // Runs after onAdShowing, which may already have closed the ad; trackImpression checks
            // the loader for that case.
            trackImpression();

        } catch (WindowManager.BadTokenException e) {
            log.debug("The view context has already died.", e);
            log.debug("AdInterstitialListener#onShowFailure(AdIllegalStateException e)");
            // FAILURE is set only for a moment, since destroy() right after sets DESTROY.
            setFailureState();
            listener.onAdShowFailed(new AdIllegalStateException(e));
            destroy();

        }
    }

    /**
     * Network comes first, then state, then rate; the rate is drawn only when the ad is LOADED.
     */
    private boolean checkCanShow() {
        if (!IntentUtils.isNetworkConnected(getContext())) {
            log.debug("AdInterstitialListener#onShowFailure(NetworkNotFoundException e)");
            listener.onAdShowFailed(new NetworkNotFoundException());
            return false;
        }

        if (isInit()) {
            log.debug("AdInterstitialListener#onShowFailure(AdIllegalStateException e):init");
            listener.onAdShowFailed(new AdIllegalStateException("The ad is not loaded. Please load again."));
            return false;
        }

        if (isLoading()) {
            log.debug("AdInterstitialListener#onShowFailure(AdIllegalStateException e):loading");
            listener.onAdShowFailed(new AdIllegalStateException("The ad is loading."));
            return false;
        } else if (isFailed()) {
            // The stored cause goes to the callback, and the instance is destroyed so that only a
            // new load can recover.
            log.debug("AdInterstitialListener#onShowFailure(Exception e):failure", causeException);
            listener.onAdShowFailed(causeException);
            destroy();
            return false;
        } else if (isDestroyed()) {
            log.debug("AdInterstitialListener#onShowFailure(AdIllegalStateException e):destroy");
            listener.onAdShowFailed(new AdIllegalStateException("The ad is destroyed. Please load again."));
            return false;
        } else if (isShowing()) {
            log.debug("AdInterstitialListener#onShowFailure(AdIllegalStateException e):show");
            listener.onAdShowFailed(new AdIllegalStateException("The ad is showing now."));
            return false;
        }

        if (!shouldShowByRate()) {
            log.debug("AdInterstitialListener#onCancelDisplayRate()");
            // A skipped show leaves the state LOADED, so the next show() draws again.
            listener.onAdSkipped();
            return false;
        }

        return true;
    }

    // The display rate is ignored for AdMob
    private boolean shouldShowByRate() {
        // Math.random() is in [0, 1): at rate 1.0 every call shows, and at 0.25 about one call in
        // four does; at 0 it shows only on an exact 0.0 draw.
        return Math.random() <= displayRate || adNetwork == AdNetwork.ADMOB;
    }

    /**
     * TYPE_APPLICATION binds the overlay to the activity's window token. NOT_TOUCH_MODAL lets
     * touches outside it reach the windows behind, and NOT_FOCUSABLE keeps key input with the app.
     */
    private WindowManager.LayoutParams getWindowManagerLayoutParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;

        return params;
    }

    /**
     * Every orientation other than portrait uses the landscape WebView; removeAllViews first keeps
     * exactly one child.
     */
    private void attachWebViewForOrientation() {
        this.removeAllViews();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.addView(portraitView);
            portraitView.notifyShown();
        } else {
            this.addView(landscapeView);
            landscapeView.notifyShown();
        }
    }

    private void trackImpression() {
        // trackingUrl is the impression URL after a successful load, or the error URL after a
        // failed one. A close() from inside onAdShowing() has already destroyed the loader.
        if (adLoader != null) {
            adLoader.track(trackingUrl);
        }
    }

    /**
     * Returns true only when the view was added and WindowManager removed it. Returns false
     * when destroyed, not added, or rejected by WindowManager. A view added by show() has its
     * parent at once but its window token only after the first layout pass, so the parent decides.
     */
    private boolean removeFromWindow() {

        if (isDestroyed()) {
            return false;
        }

        if (getParent() != null) {
            try {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(InterstitialAdView.this);
                return true;
            } catch (IllegalArgumentException e) {
                log.debug("View not attached to window manager.", e);
            }
        } else {
            log.debug("View not attached to window manager.");
        }

        return false;
    }

    /**
     * Destroy this instance. Then it cannot be used anymore.
     */
    public void destroy() {

        // No-op in DESTROY, so repeated close() or destroy() calls are harmless. In INIT it still
        // cancels a pending advertising id fetch.
        if (isDestroyed()) {
            return;
        }

        // The state is set before teardown, so a nested close() or destroy() during it returns at
        // once.
        setDestroyState();

        advertisingIdProvider.cancel();
        advertisingIdProvider = null;
        // A failed request URL leaves no loader or WebViews.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }

        this.removeAllViews();
        if (portraitView != null) {
            portraitView.release();
            portraitView = null;
            landscapeView.release();
            landscapeView = null;
        }
    }

    public boolean isInit() {
        return state == State.INIT;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isShowing() {
        return state == State.SHOW;
    }

    private boolean isFailed() {
        return state == State.FAILURE;
    }

    private boolean isDestroyed() {
        return state == State.DESTROY;
    }

    private void setInitState() {
        state = State.INIT;
    }

    private void setLoadingState() {
        state = State.LOADING;
    }

    private void setLoadedState() {
        state = State.LOADED;
    }

    private void setShowState() {
        state = State.SHOW;
    }

    private void setFailureState() {
        state = State.FAILURE;
    }

    private void setDestroyState() {
        state = State.DESTROY;
    }

    /**
     * A rotation only swaps which WebView is attached; both already hold the content, so nothing
     * is reloaded.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.attachWebViewForOrientation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Hiding the host window, for example when the app goes to the background, closes and
        // destroys the ad; it needs a new instance and load() to show again.
        if (visibility == INVISIBLE || visibility == GONE) {
            close();
        }
    }


    /**
     * Runs when the id fetch finishes, stores the id and starts the real request.
     */
    private class AdvertisingIdCallback implements AdvertisingIdProvider.AdvertisingIdListener {

        private final InterstitialAdView owner;

        public AdvertisingIdCallback(InterstitialAdView owner) {
            this.owner = owner;
        }

        @Override
        public void onAdvertisingIdReceived(AdvertisingId advertisingId) {
            owner.setAdvertisingId(advertisingId);
            owner.loadAd();
        }
    }

    /**
     * Turns AdLoader results into state changes and callbacks; the listener passed in is the same
     * one the view holds.
     */
    private class AdLoadListener implements AdLoader.AdLoadCallback {

        private final InterstitialAdView owner;

        private final InterstitialCallback listener;

        private AdLoadListener(InterstitialAdView owner, InterstitialCallback listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public void onLoaded(AdLoader.AdLoadResult adLoadResult) {

            // A result that arrives after destroy, or after a newer load finished, is dropped.
            if (!owner.isLoading()) {
                return;
            }

            // A screen too small for the ad images fails the load even though content arrived, and
            // nothing is tracked.
            if (owner.isDisplaySizeTooSmall(adLoadResult)) {
                owner.setCauseException(new DisplaySizeTooSmallException());
                owner.setFailureState();
                log.debug("AdInterstitialListener#onLoadFailure(DisplaySizeTooSmallException e)");
                listener.onAdLoadFailed(new DisplaySizeTooSmallException());
                return;
            }

            owner.setCurrentDisplayRate(adLoadResult.getAdSettings().displayRate);
            // LOADED is set before onAdReceived, so calling show() from inside that callback
            // passes the state checks.
            owner.setLoadedState();
            owner.applyAdContent(adLoadResult);

            log.debug("AdInterstitialListener#onReceiveAd()");
            listener.onAdReceived();

        }

        @Override
        public void onLoadFailed(AdLoader.AdLoadResult adLoadResult, Exception failException) {

            if (!owner.isLoading()) {
                return;
            }

            // Here too a small screen fails before the error URL is sent.
            if (owner.isDisplaySizeTooSmall(adLoadResult)) {
                owner.setCauseException(new DisplaySizeTooSmallException());
                owner.setFailureState();
                log.debug("AdInterstitialListener#onLoadFailure(DisplaySizeTooSmallException e)");
                listener.onAdLoadFailed(new DisplaySizeTooSmallException());
                return;
            }

            // The error URL is sent at once, because a failed ad is never shown to trigger
            // tracking.
            owner.applyFailedAd(adLoadResult);

            owner.setCauseException(new AdLoadException(failException));
            owner.setFailureState();
            log.debug("AdInterstitialListener#onLoadFailure(Exception e)", failException);
            listener.onAdLoadFailed(new AdLoadException(failException));

        }

        @Override
        public void onError(Exception failException) {
            // Unlike the other two results this has no LOADING check, so it sets FAILURE from any
            // state.
            owner.setCauseException(new AdLoadException(failException));
            owner.setFailureState();
            log.debug("AdInterstitialListener#onLoadFailure(Exception e)", failException);
            listener.onAdLoadFailed(new AdLoadException(failException));
        }

    }

    // Compares the screen (short side as width, long side as height) with the ad image sizes for both orientations
    private boolean isDisplaySizeTooSmall(AdLoader.AdLoadResult adLoadResult) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float density = metrics.density;

        int height;
        int width;
        // In landscape the display's width and height are swapped, so width stays the short side
        // and height the long side.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            height = display.getWidth();
            width = display.getHeight();
        }

        AdSize minImageSize = adLoadResult.getAdSettings().portraitImage.size;
        AdSize maxImageSize = adLoadResult.getAdSettings().landscapeImage.size;

        // Each image side is in dp and is scaled by density to pixels. With density 2.0, a 320x480
        // portrait image and a 480x320 landscape one need a short side of at least 640 and a long
        // side of at least 960, so a 600x1024 screen is too small.
        return width < minImageSize.width * density
                || height < minImageSize.height * density
                || height < maxImageSize.width * density
                || width < maxImageSize.height * density;
    }

    /**
     * Both WebViews get the same settings and content; the impression URL is only stored and is
     * sent when show() succeeds.
     */
    private void applyAdContent(AdLoader.AdLoadResult adLoadResult) {
        portraitView.reset();
        portraitView.loadAd(adLoadResult.getAdSettings(), adLoadResult.getAdContent());
        landscapeView.reset();
        landscapeView.loadAd(adLoadResult.getAdSettings(), adLoadResult.getAdContent());
        trackingUrl = adLoadResult.getAdContent().creative.impressionUrl;
    }

    private void applyFailedAd(AdLoader.AdLoadResult adLoadResult) {
        // Sent here, at load time, unlike the impression URL, which waits for show().
        trackingUrl = adLoadResult.getAdSettings().errorUrl;
        trackImpression();
    }

    private void setCurrentDisplayRate(double displayRate) {
        this.displayRate = displayRate;
    }

    private void setCauseException(Exception causeException) {
        this.causeException = causeException;
    }

}
