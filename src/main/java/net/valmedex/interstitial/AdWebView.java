/*
 * Keeps one orientation fixed at construction. On loadAd it sizes itself to that orientation's
 * image size in pixels, centred in a RelativeLayout parent, and then loads the markup.
 */
package net.valmedex.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.valmedex.banner.util.LayoutParamsFactory;
import net.valmedex.internal.model.AdSize;

/**
 * Shows the ad markup for one orientation, centred at that orientation's image size.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class AdWebView extends WebView {

    // A Configuration.ORIENTATION_* value; anything other than portrait selects the landscape
    // size.
    private final int orientation;

    public AdWebView(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void reset() {
        stopLoading();
        // Replaces the current page with an empty one so the old ad no longer shows; clearHistory
        // then removes it from back navigation.
        loadData("", "text/html", "utf-8");
        clearHistory();
    }

    public void loadAd(AdLoader.AdSettings settings, AdLoader.AdContent content) {
        AdSize size = orientation == Configuration.ORIENTATION_PORTRAIT
                ? settings.portraitImage.size : settings.landscapeImage.size;
        // The dp size becomes pixels through the screen density, so 320x480 dp at density 2 gives
        // 640x960 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParamsFactory.create(getContext(), size));
        // This rule only takes effect inside a RelativeLayout parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        loadDataWithBaseURL(null, content.markup, "text/html", "utf-8", null);
    }

    /**
     * Tells the page it is on screen with an "adshown" event.
     */
    public void notifyShown() {
        // The null callback discards the script's result.
        evaluateJavascript("window.dispatchEvent(new Event('adshown'));", null);
    }

    public void release() {
        stopLoading();
        destroy();
    }
}
