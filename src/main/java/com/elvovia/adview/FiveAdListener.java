/*
 * Public callbacks for load and error; AdController maps its internal codes to these through
 * ErrorCode.toPublicCode before delivery.
 */
package com.elvovia.adview;

/**
 * AdEventDispatcher delivers onAdError and onAdLoad calls on the main thread.
 */
public interface FiveAdListener {
    /**
     * Codes passed to onAdError.
     */
    enum ErrorCode {
        NETWORK_ERROR,
        NO_CACHED_AD,
        NO_FILL,
        BAD_APP_ID,
        STORAGE_ERROR,
        INTERNAL_ERROR,
        UNSUPPORTED_OS_VERSION,
        INVALID_STATE,
        BAD_SLOT_ID,
        SUPPRESSED,
        CONTENT_UNAVAILABLE,
        PLAYER_ERROR
    }

    void onAdError(final FiveAd ad, final FiveAdListener.ErrorCode error);

    void onAdLoad(final FiveAd ad);
}
