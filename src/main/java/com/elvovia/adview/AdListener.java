package com.elvovia.adview;

import com.elvovia.adview.core.AdDataHolder;
import com.elvovia.adview.core.AdRequest;
import com.elvovia.adview.core.ErrorCode;

interface AdListener {
    /**
     * Called with a URL that the ad content asks to handle.
     */
    void onUrl(String url);

    /**
     * soundEnabled is a boxed Boolean, so it can be null as well as true or false.
     */
    void onAction(AdRequest request, ErrorCode error, String message,
                  AdDataHolder content, Boolean soundEnabled, int retryCount);

    void onDismissed();
}
