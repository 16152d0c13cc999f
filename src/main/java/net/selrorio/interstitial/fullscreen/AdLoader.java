/*
 * Binds FrameAdLoader to the fullscreen ad's JSON. The frame response parses into FrameInfo and
 * the ad response into AdInfo, and each base callback becomes one AdResponseListener call on the
 * main thread. A successful load pairs both in an AdResponse, and a failed ad still yields an
 * AdResponse whose ad info is null. fetch and release sit outside that flow: one sends a tracking
 * GET and the other mutes any later answers.
 */
package net.selrorio.interstitial.fullscreen;

import java.net.URL;

import net.valmedex.internal.request.FrameAdLoader;
import net.valmedex.internal.request.HttpGet;

import org.json.JSONObject;

/**
 * The fullscreen ad's frame info and ad: frame info that fails ends in onError, an ad that fails in
 * onResponseError with the frame info as the fallback response.
 */
public class AdLoader extends FrameAdLoader<AdLoader.FrameInfo, AdLoader.AdInfo> {

	public interface AdResponseListener {
		void onResponse(AdResponse response);

		/**
		 * The fallbackResponse holds the parsed frame info and a null ad info.
		 */
		void onResponseError(AdResponse fallbackResponse, Exception exception);

		void onError(Exception exception);
	}

	/**
	 * Frame JSON: {"display_rate": 1.0, "tracking_url": "..."}.
	 */
	public static class FrameInfo {
		/**
		 * Read with getDouble, so a missing or non-numeric key throws and the load ends in
		 * onError.
		 */
		public final double displayRate;
		public final URL trackingUrl;

		FrameInfo(JSONObject json) throws Exception {
			displayRate = json.getDouble("display_rate");
			trackingUrl = new URL(json.getString("tracking_url"));
		}
	}

	/**
	 * Ad JSON: {"data": {"impression_url": "..."}, "markup": "creative JSON, see AdWebView"}.
	 */
	public static class AdInfo {
		public final Data data;
		public final String markup;

		AdInfo(JSONObject json) throws Exception {
			data = new Data(json.getJSONObject("data"));
			markup = json.getString("markup");
		}
	}

	public static class Data {
		public final URL impressionUrl;

		Data(JSONObject json) throws Exception {
			impressionUrl = new URL(json.getString("impression_url"));
		}
	}

	public static class AdResponse {
		private final FrameInfo frameInfo;
		private final AdInfo adInfo;

		AdResponse(FrameInfo frameInfo, AdInfo adInfo) {
			this.frameInfo = frameInfo;
			this.adInfo = adInfo;
		}

		public FrameInfo getFrameInfo() {
			return frameInfo;
		}

		public AdInfo getAdInfo() {
			return adInfo;
		}
	}

	private final AdResponseListener listener;

	/**
	 * The fallbackUrl is handed to the base as the frame URL, so it is fetched first and its
	 * failure ends in onError.
	 */
	public AdLoader(URL fallbackUrl, URL requestUrl, AdResponseListener listener) {
		super(fallbackUrl, requestUrl);
		this.listener = listener;
	}

	@Override
	protected FrameInfo parseFrame(JSONObject json) throws Exception {
		return new FrameInfo(json);
	}

	@Override
	protected AdInfo parseAd(JSONObject json) throws Exception {
		return new AdInfo(json);
	}

	@Override
	protected void onFrameFailed(Exception e) {
		listener.onError(e);
	}

	@Override
	protected void onAdFailed(FrameInfo frameInfo, Exception e) {
		listener.onResponseError(new AdResponse(frameInfo, null), e);
	}

	@Override
	protected void onAdLoaded(FrameInfo frameInfo, AdInfo adInfo) {
		listener.onResponse(new AdResponse(frameInfo, adInfo));
	}

	/**
	 * Delegates to HttpGet.track, so it returns at once and the outcome is never reported.
	 */
	public void fetch(URL url) {
		HttpGet.track(url);
	}

	public void release() {
		// Only blocks callbacks; a request in flight still completes on its thread, and its answer
		// is dropped.
		stop();
	}
}
