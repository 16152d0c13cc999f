/*
 * Plain holder of the shared services and settings that AdSdk.initialize builds once and that
 * AdViewImpl and AdLayout read.
 */
package com.elvovia.adview;

import java.util.concurrent.atomic.AtomicReference;

import com.elvovia.a.a.d.constants.AdConstants;
import com.elvovia.adview.core.loader.AdLoader;
import com.elvovia.adview.core.loader.ImageLoader;
import com.elvovia.a.a.callback.LoadCallback;
import com.elvovia.a.a.result.ResultUtils;
import com.elvovia.adview.model.cache.HtmlTemplate;

class AdDependencies {
    LoadCallback config;
    AdConstants constants;
    AdListener tracker;
    AdRequestor requestor;
    ImageLoader imageLoader;
    /**
     * Handed to AdController as autoPlay; initialize sets it to true.
     */
    boolean enabled;
    ResultUtils resultUtils;
    AdInfoProvider infoProvider;
    RequestFactory requestFactory;
    AdCache cache;
    AdPlacement placement;
    AdOptions options;
    AdLoader loader;
    /**
     * Starts empty; AdSdk.isEnabled consults the held AdConfigHolder only when one is set.
     */
    AtomicReference<AdConfigHolder> adRef;
    ErrorReportBuilder errorReportBuilder;
    HtmlTemplate htmlTemplate;

    private static final String TAG = "com.elvovia.a.j";
}
