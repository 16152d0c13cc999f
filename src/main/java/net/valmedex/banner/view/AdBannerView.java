/*
 * A WebView that shows banner ad HTML, sizes itself from the ad size or the display, and hands
 * tapped links to an external activity. The constructor leaves the view hidden, non-scrollable,
 * with JavaScript on and caching off. loadAdData or loadFillerData then builds the HTML through
 * buildHtml, which also sets the layout params, and records the impression URL and loaded flag.
 * Callers toggle visibility with show/hide, poll isLoaded and getImpressionUrl, and consume clicks
 * through getAndInitClickFlag. reset returns all of this state to its initial values.
 */
package net.valmedex.banner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

import net.valmedex.banner.model.AdData;
import net.valmedex.banner.model.AdInfo;
import net.valmedex.internal.model.AdSize;
import net.valmedex.banner.util.HtmlBuilder;
import net.valmedex.internal.util.IntentUtils;
import net.valmedex.banner.util.LayoutParamsFactory;
import net.valmedex.listener.AdOptions;
import net.valmedex.log.Logger;
import net.valmedex.listener.AdBannerListener;

public class AdBannerView extends WebView {

    private static final Logger LOG = new Logger(AdBannerView.class);

    /**
     * When true, width follows the display's short side, height follows the ad's aspect ratio, and
     * the HTML gets a scale ratio.
     */
    private boolean adjustBannerSize = false;
    /**
     * True only after ad or filler HTML was loaded; false after reset or a filler call without
     * filler.
     */
    private boolean loaded;
    /**
     * Set by a link tap that counts as a click and cleared only by getAndInitClickFlag or reset.
     */
    private boolean clicked = false;
    private URL impressionUrl;

    public AdBannerView(final Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdBannerView(Context context, final AdBannerListener listener, final AdOptions options, boolean adjustBannerSize) {
        this(context);
        this.adjustBannerSize = adjustBannerSize;
        // Zero-size params keep the view from taking space until buildHtml sets real params on
        // load.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Swallow move events so the banner content cannot be scrolled
        setOnTouchListener(new OnTouchListener() {

            // Consuming only ACTION_MOVE blocks scrolling while down/up still reach the WebView,
            // so taps keep working.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Starts hidden, so show() must be called after a load for anything to appear.
        setVisibility(View.GONE);
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url == null) {
                    return false;
                }
                if (!url.contains("zucks_dncb=1")) {
                    LOG.debug("AdBannerListener#onTapAd(AdBanner banner)");
                    options.onAdClicked(listener);
                    clicked = true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed because startActivity is called on the view's context, which need not be
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no activity can handle the URL it is only logged; returning true still keeps
                // the WebView from navigating.
                if (IntentUtils.isIntentAvailable(view.getContext(), intent)) {
                    view.getContext().startActivity(intent);
                } else {
                    LOG.debug("This intent is not available. URL=" + url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LOG.debug("errorCode=" + errorCode);
                LOG.debug("description=" + description);
                LOG.debug("failingUrl=" + failingUrl);
            }

        });
    }

    public void loadAdData(AdData adData, AdInfo adInfo) {
        // buildHtml runs before loading and sets the layout params as a side effect, so the size
        // is fixed before content renders.
        loadDataWithBaseURL(
                "http://sdk.adnetwork.example/",
                buildHtml(adData.htmlPrefix, adInfo.creative.html, adData.adSize),
                "text/html",
                "utf-8",
                null);
        impressionUrl = adInfo.creative.impressionUrl;
        loaded = true;
        LOG.debug("It loaded the ad data.");
    }

    public void loadFillerData(AdData adData) {
        if (adData.hasFiller) {
            loadDataWithBaseURL(
                    "http://sdk.adnetwork.example/",
                    buildHtml(adData.htmlPrefix, adData.fillerHtml, adData.adSize),
                    "text/html",
                    "utf-8",
                    null);
            impressionUrl = adData.impressionUrl;
            loaded = true;
            LOG.debug("It loaded the filler data.");
        } else {
            // With no filler, nothing new is loaded and loaded becomes false, but the impression
            // URL is still recorded.
            impressionUrl = adData.impressionUrl;
            loaded = false;
            LOG.debug("It loaded no data.");
        }
    }

    private String buildHtml(String htmlPrefix, String html, AdSize maxAdSize) {
        if (adjustBannerSize) {
            setLayoutParamWithAdjustBannerSize(maxAdSize);
            // Example: short side 1080 px, ad width 320, density 3.0 gives 1080 / 960 = 1.125 as
            // the ratio passed to HtmlBuilder.
            return HtmlBuilder.build(htmlPrefix, html, toDensityRatio(getDisplayShortSide(), maxAdSize.width));
        } else {
            setLayoutParams(LayoutParamsFactory.create(getContext(), maxAdSize));
            return HtmlBuilder.build(htmlPrefix, html);
        }
    }

    private void setLayoutParamWithAdjustBannerSize(AdSize maxAdSize) {
        // For a 320x50 ad this passes the short side plus the ratio 50 / 320 = 0.15625 to the
        // factory.
        setLayoutParams(LayoutParamsFactory.create(getDisplayShortSide(), aspectRatio(maxAdSize)));
    }

    private int getDisplayShortSide() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            disp.getSize(size);
        } else {
            size.x = disp.getWidth();
            size.y = disp.getHeight();
        }
        // Taking the smaller dimension makes the result the same in either orientation, e.g. 1080
        // for both 1080x1920 and 1920x1080.
        return size.x > size.y ? size.y : size.x;
    }

    private float aspectRatio(AdSize maxAdSize) {
        // The float cast prevents integer division, which would turn 50 / 320 into 0; a zero width
        // yields infinity or NaN.
        return (float) maxAdSize.height / maxAdSize.width;
    }

    private float toDensityRatio(int displayShortSide, int maxAdWidth) {
        // Multiplying by density converts the ad width from dp to pixels, so the result tells how
        // many times the ad fits across the short side.
        return displayShortSide / (maxAdWidth * getResources().getDisplayMetrics().density);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reading also clears the flag, so each click is reported at most once.
     */
    public boolean getAndInitClickFlag() {
        if (clicked) {
            clicked = false;
            return true;
        } else {
            return false;
        }
    }

    public URL getImpressionUrl() {
        return impressionUrl;
    }

    public void reset() {
        stopLoading();
        // Replaces the page with an empty document, then clears history and cache (including disk)
        // before resetting all three fields.
        loadData("", "text/html", "utf-8");
        clearHistory();
        clearCache(true);
        loaded = false;
        impressionUrl = null;
        clicked = false;
    }

}
