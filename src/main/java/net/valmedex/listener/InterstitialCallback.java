package net.valmedex.listener;

/**
 * Receives every InterstitialAdView event. Each method is an empty default, so subclasses override
 * only what they need. Load failures and show failures arrive through separate methods.
 */
public abstract class InterstitialCallback {

    /**
     * Called when an interstitial ad is fully loaded and ready to be displayed.
     */
    public void onAdReceived() {
    }

    /**
     * Called when an interstitial ad request failed.
     */
    public void onAdLoadFailed(Exception e) {
    }

    /**
     * Called when interstitial ad is about to show.
     * <p/>
     * You can pause apps or games.
     */
    public void onAdShowing() {
    }

    /**
     * Called when interstitial ad failed showing.
     */
    public void onAdShowFailed(Exception e) {
    }

    /**
     * Called when the ad is not shown because of the display rate.
     */
    public void onAdSkipped() {
    }

    /**
     * Called when a user tapped on interstitial ad.
     * <p/>
     * Log or handle this event.
     */
    public void onAdTapped() {
    }

    /**
     * Called when interstitial ad is dismissed to return to the application.
     * <p/>
     * You can resume apps or games.
     */
    public void onAdClosed() {
    }
}
