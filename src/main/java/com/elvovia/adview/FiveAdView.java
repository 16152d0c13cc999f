/*
 * Public ad view: the constructor builds an AdLayout and an AdViewImpl from the SDK's shared
 * dependencies and wraps them in the sizing container, and play starts the single allowed load.
 * The getters read the controller's state and loaded data. setListener routes load and error
 * events through a new AdEventDispatcher.
 */
package com.elvovia.adview;

import android.content.Context;

import com.elvovia.adview.core.AdDataHolder;

public class FiveAdView extends AdContainerLayout implements FiveAd {

    private FiveAdListener listener = null;

    private String fiveAdTag = null;

    public void setListener(final FiveAdListener listener) {
        try {
            this.listener = listener;
            // Each call installs a new dispatcher bound to this view, replacing the one the
            // controller held.
            adViewImpl.adController.setListener(new AdEventDispatcher(this, this.listener));
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
    }

    public String getSlotId() {
        return adViewImpl.adController.slotId;
    }

    public AdState getState() {
        return adViewImpl.adController.getState();
    }

    public CreativeType getCreativeType() {
        return adViewImpl.adController.getCreativeType();
    }

    /**
     * Returns the ad parameter of the loaded ad.
     *
     * @return The ad parameter, or {@code null} when no ad is loaded.
     */
    public String getAdParameter() {
        return adViewImpl.adController.getAdTag();
    }

    /**
     * This method returns an advertiser name.
     *
     * @return An advertiser name. Returns empty string if there is no name.
     */
    public String getAdvertiserName() {
        AdDataHolder adDataHolder = adViewImpl.adController.getAdData();
        if (adDataHolder == null || adDataHolder.data == null
                || adDataHolder.data.advertiserName == null) {
            return "";
        }
        return adDataHolder.data.advertiserName;
    }

    /**
     * Requires AdSdk.initialize first; otherwise getInstance throws IllegalStateException.
     */
    public FiveAdView(final Context context, final String slotId, int fixedWidth) {
        this(context, slotId, fixedWidth, AdSdk.getInstance().adSdkConfig);
    }

    private FiveAdView(final Context context, final String adSlotId, final int fixedWidth, final AdDependencies adSdkConfig) {
        super(context, new AdViewImpl(context, adSlotId, new AdLayout(context, adSdkConfig), adSdkConfig), fixedWidth);
    }

    public void play() {
        try {
            // Always requests with sound; a repeat call finds the state past NOT_LOADED, reports
            // INVALID_STATE and moves the controller to ERROR.
            adViewImpl.load(true);
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
    }

    public String getFiveAdTag() {
        return fiveAdTag;
    }

    public FiveAdListener getListener() {
        return listener;
    }

    /**
     * Stored on this view only and not passed to the controller.
     */
    public void setFiveAdTag(final String fiveAdTag) {
        this.fiveAdTag = fiveAdTag;
    }
}
