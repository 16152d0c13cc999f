/*
 * Sends ad requests for AdController: one path also takes the tracker, and isReady and getConfig
 * expose the requestor's state.
 */
package com.elvovia.adview;

import com.elvovia.adview.core.AdRequest;
import com.elvovia.a.a.flags.LoadFlags;

interface AdRequestor {
    void requestAdWithSound(final AdListener tracker, final AdRequest request, final AdCallback cb);

    void requestAd(final AdRequest request, final AdCallback cb);

    boolean isReady();

    LoadFlags getConfig();
}
