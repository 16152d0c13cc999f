/*
 * Ad formats; AdViewImpl passes CUSTOM_LAYOUT to each AdController it creates.
 */
package com.elvovia.adview;

public enum AdSize {
    @Deprecated INTERSTITIAL_LANDSCAPE,
    @Deprecated INTERSTITIAL_PORTRAIT,
    IN_FEED,
    BOUNCE,
    W320_H180,
    @Deprecated W300_H250,
    CUSTOM_LAYOUT,
    VIDEO_REWARD;
}
