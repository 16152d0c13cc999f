/*
 * Shows a full-screen interstitial ad as a view added straight to the window manager over the host
 * screen. load() checks the frame id and network, fetches an advertising id, then builds a request
 * URL and an AdLoader whose ResponseHandler moves the view from LOADING to LOADED or FAILURE.
 * show() accepts only the LOADED state, applies the display-rate draw, adds the window, attaches
 * the WebView, locks portrait and fetches the tracking URL. close() and destroy() release the
 * loader, WebView and id provider, and every public entry point reports its outcome through the
 * InterstitialListener.
 */
package net.selrorio.interstitial.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.valmedex.exception.AdIllegalStateException;
import net.valmedex.exception.AdLoadException;
import net.valmedex.exception.AdNoFillException;
import net.valmedex.exception.FrameIdNotFoundException;
import net.valmedex.exception.HttpStatusException;
import net.valmedex.exception.NetworkNotFoundException;
import net.valmedex.internal.request.url.UrlValidator;
import net.valmedex.internal.request.url.AdRequestUrlBuilder;
import net.valmedex.internal.type.AdNetwork;
import net.valmedex.internal.model.AdSize;
import net.valmedex.internal.model.AdvertisingId;
import net.valmedex.internal.util.AdvertisingIdProvider;
import net.valmedex.internal.util.IntentUtils;
import net.valmedex.listener.InterstitialListener;
import net.valmedex.log.Logger;

import org.json.JSONException;

@SuppressLint("ViewConstructor")
public class FullscreenAdView extends RelativeLayout {
	private static final Logger log = new Logger(FullscreenAdView.class);

	private static enum ViewState {
		INIT,
		LOADING,
		LOADED,
		SHOW,
		FAILURE,
		DESTROY
	}

	/**
	 * Lifecycle is INIT, then LOADING, then LOADED or FAILURE, then SHOW, and DESTROY after
	 * destroy(); canShow() and the response callbacks branch on it.
	 */
	private ViewState state;
	private AdWebView webView;
	private final String frameId;
	/**
	 * Starts at 1.0 so that every show passes the draw until a response supplies the frame's rate.
	 */
	private double displayRate;
	/**
	 * Set from the ad's impression URL on success or from the frame info on a response error; sent
	 * by fetchTrackingUrl().
	 */
	private URL trackingUrl;
	private InterstitialListener eventListener;
	private AdLoader loader;
	private AdvertisingId advertisingId;
	/**
	 * Kept from a failed load so that a later show() can report the same failure through
	 * onAdShowFailed().
	 */
	private Exception causeException;
	private AdvertisingIdProvider idProvider;
	private AdNetwork adNetwork = AdNetwork.OTHER;
	private String placementId = "";
	private String extraParams = "";
	/**
	 * Only meaningful when the context is an Activity; written before the window is added and read
	 * back when it is removed.
	 */
	private int savedOrientation;

	public FullscreenAdView(final Context context, final String frameId, InterstitialListener adListener) {
		super(context);

		this.frameId = frameId;
		this.eventListener = adListener;
		markInit();
		displayRate = 1.0;
		// A default id lets the request builder run even if the fetch returns nothing better.
		setAdvertisingId(AdvertisingId.createDefault());
		idProvider = new AdvertisingIdProvider();
	}

	private void setAdvertisingId(AdvertisingId advertisingId) {
		this.advertisingId = advertisingId;
	}

	public void setAdConfig(AdNetwork adNetwork, String placementId, String extraParams) {
		// Nulls are replaced with OTHER or an empty string, so these three fields are never null
		// when the request URL is built.
		if (adNetwork == null) {
			this.adNetwork = AdNetwork.OTHER;
		} else {
			this.adNetwork = adNetwork;
		}

		if (placementId == null) {
			this.placementId = "";
		} else {
			this.placementId = placementId;
		}

		if (extraParams == null) {
			this.extraParams = "";
		} else {
			this.extraParams = extraParams;
		}
	}

	public void load() {
		if (!canLoad()) {
			return;
		}

		// destroy() cancelled and dropped the provider; a new load gets a fresh one.
		if (idProvider == null) {
			idProvider = new AdvertisingIdProvider();
		}
		// The request itself starts only in AdvertisingIdCallback, once the id has arrived.
		idProvider.fetch(getContext(), new AdvertisingIdCallback(this));
	}

	private boolean canLoad() {
		log.debug("validateOnLoad()");

		// Both checks report through onAdLoadFailed() and leave the state unchanged.
		if (TextUtils.isEmpty(frameId)) {
			log.debug("AdFullscreenInterstitialListener#onLoadFailure(FrameIdNotFoundException e)");
			eventListener.onAdLoadFailed(new FrameIdNotFoundException());
			return false;
		}

		if (!IntentUtils.isNetworkConnected(getContext())) {
			log.debug("AdFullscreenInterstitialListener#onLoadFailure(NetworkNotFoundException e)");
			eventListener.onAdLoadFailed(new NetworkNotFoundException());
			return false;
		}

		return true;
	}

	private void startLoad() {
		// The URL is built before any view work, so a bad frame id fails without creating a layout
		// or WebView.
		if (!requestAd()) {
			return;
		}

		initLayout();
		initWebView();
		// LOADING is set before loader.load(), so a response that arrives from inside that call
		// still passes ResponseHandler's isLoading() check.
		markLoading();
		loader.load();
	}

	private boolean requestAd() {
		try {
			URL fallbackUrl = UrlValidator.toFrameUrl(frameId);
			URL requestUrl = AdRequestUrlBuilder.build(
					getContext(), frameId, advertisingId, false, adNetwork, placementId, extraParams);
			if (loader != null) {
				// A repeated load() would otherwise leave the previous loader running.
				loader.release();
			}
			loader = new AdLoader(fallbackUrl, requestUrl, new ResponseHandler(this, eventListener));

			return true;
		} catch (MalformedURLException | UnsupportedEncodingException e) {
			// The stored cause and the delivered exception are separate AdLoadException objects
			// wrapping the same error.
			setCauseException(new AdLoadException(e));
			markFailed();
			log.debug("AdFullscreenInterstitialListener#onLoadFailure(Exception e)", e);
			eventListener.onAdLoadFailed(new AdLoadException(e));

			return false;
		}
	}

	private void initLayout() {
		this.setBackgroundColor(Color.BLACK);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initWebView() {
		final WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false hands the navigation back to the WebView.
				if (url == null) {
					return false;
				}

				// The ad page closes itself by navigating to this scheme; the navigation is
				// swallowed.
				if (url.startsWith("zucksadclose://")) {
					close();
					return true;
				}

				// A URL carrying this marker opens without the tap callback; every other URL
				// counts as a tap, even if no app can open it.
				if (!url.contains("zucks_dncb=1")) {
					log.debug("AdFullscreenInterstitialListener#onTapAd()");
					eventListener.onAdTapped();
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When no activity can handle the URL, the WebView loads it itself and the ad
				// stays open.
				if (!IntentUtils.isIntentAvailable(view.getContext(), intent)) {
					log.debug("This intent is not available. URL=" + url);
					return false;
				}

				// The ad is closed before the external activity starts, so the window is not left
				// behind.
				close();
				view.getContext().startActivity(intent);

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				log.debug("errorCode=" + errorCode);
				log.debug("description=" + description);
				log.debug("failingUrl=" + failingUrl);
			}
		};

		// The old WebView is removed from the layout before it is released.
		if (webView != null) {
			removeAllViews();
			webView.release();
		}
		webView = new AdWebView(getContext());
		webView.setWebViewClient(webViewClient);
	}

	public void close() {
		// This must run before destroy(), because removeFromWindow() returns false once the state
		// is DESTROY. A second close() therefore sends no onAdClosed().
		final boolean removed = removeFromWindow();
		destroy();

		if (removed) {
			log.debug("AdFullscreenInterstitialListener#onCloseAd()");
			eventListener.onAdClosed();
		}
	}

	public void show() {
		if (!canShow()) {
			return;
		}

		try {
			// The orientation is saved before addView() so that removeFromWindow() can restore it.
			// If addView() throws, lockPortrait() has not run yet, so nothing needs restoring.
			saveRequestedOrientation();
			((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).addView(
					this, getWindowManagerLayoutParams());
			attachWebView();
			lockPortrait();
			markShowing();

			log.debug("AdFullscreenInterstitialListener#onShowAd()");
			eventListener.onAdShowing();
			// The impression is fetched only after the listener has been told the ad is showing.
			fetchTrackingUrl();
		} catch (WindowManager.BadTokenException e) {
			log.debug("The view context has already died.", e);
			log.debug("AdFullscreenInterstitialListener#onShowFailure(AdIllegalStateException e)");

			markFailed();
			eventListener.onAdShowFailed(new AdIllegalStateException(e));
			destroy();
		}
	}

	private void saveRequestedOrientation() {
		if (getContext() instanceof Activity) {
			savedOrientation = ((Activity) getContext()).getRequestedOrientation();
		}
	}

	private void lockPortrait() {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void restoreOrientation() {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(savedOrientation);
		}
	}

	private boolean canShow() {
		// The network check comes first. Of the six states, INIT, LOADING, FAILURE, DESTROY and
		// SHOW are rejected in turn, so only LOADED reaches the display-rate draw.
		if (!IntentUtils.isNetworkConnected(getContext())) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(NetworkNotFoundException e)");
			eventListener.onAdShowFailed(new NetworkNotFoundException());
			return false;
		}

		if (isInitState()) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(AdIllegalStateException e):init");
			eventListener.onAdShowFailed(new AdIllegalStateException("The ad is not loaded. Please load again."));
			return false;
		}

		if (isLoading()) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(AdIllegalStateException e):loading");
			eventListener.onAdShowFailed(new AdIllegalStateException("The ad is loading."));
			return false;
		}

		if (isFailed()) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(Exception e):failure", causeException);
			eventListener.onAdShowFailed(causeException);
			// After a failed load the first show() reports the stored cause; the view is then
			// destroyed, so later calls report the destroyed state.
			destroy();
			return false;
		}

		if (isDestroyed()) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(AdIllegalStateException e):destroy");
			eventListener.onAdShowFailed(new AdIllegalStateException("The ad is destroyed. Please load again."));
			return false;
		}

		if (isShowing()) {
			log.debug("AdFullscreenInterstitialListener#onShowFailure(AdIllegalStateException e):show");
			eventListener.onAdShowFailed(new AdIllegalStateException("The ad is showing now."));
			return false;
		}

		if (!passesDisplayRate()) {
			log.debug("AdFullscreenInterstitialListener#onCancelDisplayRate()");
			eventListener.onAdSkipped();
			return false;
		}

		return true;
	}

	// Randomly skips showing according to the display rate; MoPub requests are always shown.
	private boolean passesDisplayRate() {
		// Math.random() returns a value in [0, 1). A rate of 1.0 always passes, and 0.3 passes
		// about three times in ten. AdNetwork.MOPUB passes regardless of the draw.
		return Math.random() <= displayRate || adNetwork == AdNetwork.MOPUB;
	}

	private WindowManager.LayoutParams getWindowManagerLayoutParams() {
		// NOT_FOCUSABLE keeps key input with the window underneath, and NOT_TOUCH_MODAL lets
		// touches outside this window reach the windows behind it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
		);
		params.gravity = Gravity.CENTER;
		// The window asks for portrait on its own, alongside lockPortrait() on the activity.
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		return params;
	}

	private void attachWebView() {
		// The WebView is kept as the only child, so it is not added twice when this runs again on
		// a configuration change.
		removeAllViews();
		addView(webView);
		webView.refreshLayout();
	}

	private void fetchTrackingUrl() {
		// A close() from inside onAdShowing() has already destroyed the loader.
		if (loader != null) {
			loader.fetch(trackingUrl);
		}
	}

	private boolean removeFromWindow() {
		if (isDestroyed()) {
			return false;
		}

		// Not added means nothing to remove, so close() sends no onAdClosed(). An added view has
		// its parent at once, its window token only after the first layout pass.
		if (getParent() == null) {
			log.debug("View not attached to window manager.");
			return false;
		}

		try {
			((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).removeView(this);
			// The orientation is restored only after a successful removal, pairing it with the
			// lockPortrait() call in show().
			restoreOrientation();

			return true;
		} catch (IllegalArgumentException e) {
			log.debug("View not attached to window manager.", e);
			return false;
		}
	}

	public void destroy() {
		// In INIT only a pending advertising id fetch may exist, and a failed request URL leaves no
		// loader or webView, so only what exists is released.
		if (isDestroyed()) {
			return;
		}

		markDestroyed();
		// idProvider is non-null here: it is cleared only in this method, and that happens after
		// the state becomes DESTROY.
		idProvider.cancel();
		idProvider = null;
		if (loader != null) {
			loader.release();
			loader = null;
		}
		// Views are removed before the WebView is released, so no released view stays attached.
		removeAllViews();
		if (webView != null) {
			webView.release();
			webView = null;
		}
	}

	public boolean isInitState() {
		return state == ViewState.INIT;
	}

	public boolean isLoading() {
		return state == ViewState.LOADING;
	}

	public boolean isShowing() {
		return state == ViewState.SHOW;
	}

	private boolean isFailed() {
		return state == ViewState.FAILURE;
	}

	private boolean isDestroyed() {
		return state == ViewState.DESTROY;
	}

	private void markInit() {
		state = ViewState.INIT;
	}

	private void markLoading() {
		state = ViewState.LOADING;
	}

	private void markLoaded() {
		state = ViewState.LOADED;
	}

	private void markShowing() {
		state = ViewState.SHOW;
	}

	private void markFailed() {
		state = ViewState.FAILURE;
	}

	private void markDestroyed() {
		state = ViewState.DESTROY;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-attaching calls refreshLayout() so the ad follows the new configuration.
		attachWebView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Backgrounding the host or hiding the window closes the ad, which sends onAdClosed() if
		// the window was removed.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			close();
		}
	}

	private void applyResponse(AdLoader.AdResponse response) throws JSONException {
		// The ad's impression URL is stored here but fetched only later, when show() succeeds.
		webView.prepare();
		webView.loadAd(response.getFrameInfo(), response.getAdInfo(), getViewSize());
		trackingUrl = response.getAdInfo().data.impressionUrl;
	}

	private AdSize getViewSize() {
		Display disp = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Both branches give portrait-shaped dp sizes. For example, a 1080×1920 px screen at
		// density 3.0 with a 72 px status bar gives 360×616 (1080/3, (1920−72)/3). Rotated 90° as
		// 1920×1080, the height and width are swapped back, so the result is again 360×616.
		switch (disp.getRotation()) {
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return new AdSize(
						(int) (disp.getHeight() / getResources().getDisplayMetrics().density),
						(int) ((disp.getWidth() - getStatusBarHeight()) / getResources().getDisplayMetrics().density));

			default:
				return new AdSize(
						(int) (disp.getWidth() / getResources().getDisplayMetrics().density),
						(int) ((disp.getHeight() - getStatusBarHeight()) / getResources().getDisplayMetrics().density));
		}
	}

	private int getStatusBarHeight() {
		if (getContext() instanceof Activity) {
			Rect rect = new Rect();
			Window window = ((Activity) getContext()).getWindow();
			// The top of the visible display frame is the height in pixels covered by the status
			// bar.
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			return rect.top;
		} else {
			// Without an Activity, estimate the status bar height from the screen density.
			switch (getResources().getDisplayMetrics().densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					return 19;
				case DisplayMetrics.DENSITY_MEDIUM:
					return 25;
				case DisplayMetrics.DENSITY_HIGH:
					return 38;
				// Densities other than low, medium and high fall back to the medium value of 25.
				default:
					return 25;
			}
		}
	}

	private void applyFallbackResponse(AdLoader.AdResponse fallbackResponse) {
		trackingUrl = fallbackResponse.getFrameInfo().trackingUrl;
		// On a failed load the fallback tracking URL is sent at once, because show() will never
		// reach its own fetch.
		fetchTrackingUrl();
	}

	private void setCurrentDisplayRate(double exposeRate) {
		this.displayRate = exposeRate;
	}

	private void setCauseException(Exception exception) {
		this.causeException = exception;
	}

	private class AdvertisingIdCallback implements AdvertisingIdProvider.AdvertisingIdListener {
		private final FullscreenAdView adView;

		AdvertisingIdCallback(FullscreenAdView adView) {
			this.adView = adView;
		}

		@Override
		public void onAdvertisingIdReceived(final AdvertisingId advertisingId) {
			// The default id is replaced before startLoad() builds the request URL.
			adView.setAdvertisingId(advertisingId);
			adView.startLoad();
		}
	}

	private class ResponseHandler implements AdLoader.AdResponseListener {
		private final FullscreenAdView adView;
		private final InterstitialListener listener;

		private ResponseHandler(FullscreenAdView adView, InterstitialListener listener) {
			this.adView = adView;
			this.listener = listener;
		}

		@Override
		public void onResponse(AdLoader.AdResponse response) {
			// Responses that arrive after close, destroy or a failure are ignored.
			if (!adView.isLoading()) {
				return;
			}

			try {
				// The rate and the LOADED state are set before applyResponse(). If parsing throws,
				// the catch moves the state to FAILURE.
				adView.setCurrentDisplayRate(response.getFrameInfo().displayRate);
				adView.markLoaded();
				adView.applyResponse(response);
				log.debug("AdFullscreenInterstitialListener#onReceiveAd()");
				listener.onAdReceived();
			} catch (JSONException e) {
				adView.setCauseException(new AdLoadException(e));
				adView.markFailed();
				log.debug("AdFullscreenInterstitialListener#onLoadFailure(Exception e)", e);
				listener.onAdLoadFailed(new AdLoadException(e));
			}
		}

		@Override
		public void onResponseError(AdLoader.AdResponse fallbackResponse, Exception exception) {
			if (!adView.isLoading()) {
				return;
			}

			final RuntimeException e;
			// An HTTP 204 from the server is reported as no fill; any other error is reported as a
			// load failure.
			if (isNoFill(exception)) {
				e = new AdNoFillException(exception);
			} else {
				e = new AdLoadException(exception);
			}

			// The fallback tracking URL is recorded and fetched before the failure is reported.
			adView.applyFallbackResponse(fallbackResponse);
			adView.setCauseException(e);
			adView.markFailed();
			log.debug("AdFullscreenInterstitialListener#onLoadFailure(Exception e)", exception);
			listener.onAdLoadFailed(e);
		}

		private boolean isNoFill(Exception exception) {
			return exception instanceof HttpStatusException &&
					((HttpStatusException) exception).statusCode == HttpURLConnection.HTTP_NO_CONTENT;
		}

		@Override
		public void onError(Exception exception) {
			// Unlike the two callbacks above, this one has no isLoading() check, so it marks the
			// view failed in any state.
			adView.setCauseException(new AdLoadException(exception));
			adView.markFailed();
			log.debug("AdFullscreenInterstitialListener#onLoadFailure(Exception e)", exception);
			listener.onAdLoadFailed(new AdLoadException(exception));
		}
	}
}
