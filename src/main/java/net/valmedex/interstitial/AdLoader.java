/*
 * Binds FrameAdLoader to the interstitial's JSON. The frame response parses into AdSettings and
 * the ad response into AdContent, and the base class's three outcomes become onError, onLoadFailed
 * and onLoaded on the main thread. Both results travel in an AdLoadResult, whose content is null
 * after a failed ad. track and destroy sit beside the load: one sends tracking GETs and the other
 * mutes later answers.
 */
package net.valmedex.interstitial;

import java.net.URL;

import net.valmedex.internal.model.AdSize;
import net.valmedex.internal.request.FrameAdLoader;
import net.valmedex.internal.request.HttpGet;

import org.json.JSONObject;

/**
 * The interstitial's frame settings and ad: settings that fail end in onError, an ad that fails in
 * onLoadFailed with the settings.
 */
public class AdLoader extends FrameAdLoader<AdLoader.AdSettings, AdLoader.AdContent> {

    public interface AdLoadCallback {
        void onLoaded(AdLoadResult adLoadResult);

        /**
         * The adLoadResult carries the parsed settings and a null AdContent.
         */
        void onLoadFailed(AdLoadResult adLoadResult, Exception failException);

        void onError(Exception failException);
    }

    /**
     * Frame settings JSON: {"display_rate": 1.0, "portrait_image": {"width": W, "height": H},
     * "landscape_image": {...}, "error_url": "..."}; image sizes in dp.
     */
    public static class AdSettings {
        public final double displayRate;
        public final Image portraitImage;
        public final Image landscapeImage;
        public final URL errorUrl;

        /**
         * Every key is required: a missing key, a non-numeric rate or a malformed error_url
         * throws, and the load ends in onError.
         */
        AdSettings(JSONObject json) throws Exception {
            displayRate = json.getDouble("display_rate");
            portraitImage = new Image(json.getJSONObject("portrait_image"));
            landscapeImage = new Image(json.getJSONObject("landscape_image"));
            errorUrl = new URL(json.getString("error_url"));
        }
    }

    public static class Image {
        public final AdSize size;

        Image(JSONObject json) throws Exception {
            // A missing or non-integer width or height throws; LayoutParamsFactory turns the
            // values into pixels when AdWebView lays itself out.
            size = new AdSize(json.getInt("width"), json.getInt("height"));
        }
    }

    /**
     * Ad JSON: {"creative": {"impression_url": "..."}, "markup": "HTML"}.
     */
    public static class AdContent {
        public final Creative creative;
        public final String markup;

        /**
         * A missing creative object or markup string throws, which ends the load in onLoadFailed.
         */
        AdContent(JSONObject json) throws Exception {
            creative = new Creative(json.getJSONObject("creative"));
            markup = json.getString("markup");
        }
    }

    public static class Creative {
        public final URL impressionUrl;

        Creative(JSONObject json) throws Exception {
            impressionUrl = new URL(json.getString("impression_url"));
        }
    }

    /**
     * An immutable pair handed to the callback; getAdContent returns null when the result was
     * built by onAdFailed.
     */
    public static class AdLoadResult {
        private final AdSettings adSettings;
        private final AdContent adContent;

        AdLoadResult(AdSettings adSettings, AdContent adContent) {
            this.adSettings = adSettings;
            this.adContent = adContent;
        }

        public AdSettings getAdSettings() {
            return adSettings;
        }

        public AdContent getAdContent() {
            return adContent;
        }
    }

    private final AdLoadCallback callback;

    /**
     * The frameUrl is fetched first, and the requestUrl only after its settings parse.
     */
    public AdLoader(URL frameUrl, URL requestUrl, AdLoadCallback callback) {
        super(frameUrl, requestUrl);
        this.callback = callback;
    }

    @Override
    protected AdSettings parseFrame(JSONObject json) throws Exception {
        return new AdSettings(json);
    }

    @Override
    protected AdContent parseAd(JSONObject json) throws Exception {
        return new AdContent(json);
    }

    @Override
    protected void onFrameFailed(Exception e) {
        callback.onError(e);
    }

    @Override
    protected void onAdFailed(AdSettings settings, Exception e) {
        callback.onLoadFailed(new AdLoadResult(settings, null), e);
    }

    @Override
    protected void onAdLoaded(AdSettings settings, AdContent content) {
        callback.onLoaded(new AdLoadResult(settings, content));
    }

    /**
     * Returns at once; the GET runs on its own thread and its result is never reported.
     */
    public void track(URL url) {
        HttpGet.track(url);
    }

    public void destroy() {
        // Stops callbacks only; requests already running still finish, and their answers are
        // dropped.
        stop();
    }
}
