package net.valmedex.listener;

import net.valmedex.listener.AdBannerListener;

/**
 * Banner callbacks. Every method is an empty default, so subclasses override only the events they
 * need.
 */
public abstract class AdOptions {

    /**
     * Called when bannerView loading the content of the ad is succeeded.
     */
    public void onAdLoaded(AdBannerListener adView) {
    }

    /**
     * Called when bannerView failed loading the ad.
     */
    public void onAdLoadFailed(AdBannerListener adView, Exception e) {
    }

    /**
     * Called when adView is shown on the screen.
     */
    public void onAdShown(AdBannerListener adView) {
    }

    /**
     * Called when a user has tapped the ad.
     */
    public void onAdClicked(AdBannerListener adView) {
    }

}
