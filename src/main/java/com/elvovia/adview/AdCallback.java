package com.elvovia.adview;

import com.elvovia.adview.core.AdDataHolder;
import com.elvovia.adview.core.FiveError;

/**
 * The two ends of a load; the requestor calls exactly one, off the main thread.
 */
interface AdCallback {
    /**
     * Called only after the ad JSON parsed and every image was saved.
     */
    void onLoaded(AdDataHolder data);

    void onError(FiveError error);
}
