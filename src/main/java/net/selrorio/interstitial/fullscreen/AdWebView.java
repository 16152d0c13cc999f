/*
 * Wraps the creative's HTML in a page whose viewport is the ad size, then loads it; prepare must
 * run before loadAd for the page's scripts to run.
 */
package net.selrorio.interstitial.fullscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.valmedex.internal.model.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the fullscreen creative. The creative (the ad's markup) is JSON: {"html": "..."}; its page
 * is laid out at the view size in dp.
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends WebView {

	public AdWebView(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void prepare() {
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.BLACK);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public void loadAd(AdLoader.FrameInfo frameInfo, AdLoader.AdInfo adInfo, AdSize size) throws JSONException {
		// The markup is itself parsed as JSON, so a missing html key throws JSONException before
		// anything loads.
		String html = new JSONObject(adInfo.markup).getString("html");
		// The viewport fixes the page at the ad's dp size, for example width=320,height=480, and a
		// null base URL loads the page as about:blank.
		loadDataWithBaseURL(null,
				"<html><head><meta name=\"viewport\" content=\"width=" + size.width + ",height=" + size.height
						+ ",user-scalable=no\"></head><body style=\"margin:0\">" + html + "</body></html>",
				"text/html", "utf-8", null);
	}

	public void refreshLayout() {
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		requestLayout();
	}

	public void release() {
		// Stops any load before destroy; the view must not be used afterwards.
		stopLoading();
		destroy();
	}
}
