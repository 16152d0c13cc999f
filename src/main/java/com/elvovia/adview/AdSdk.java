/*
 * Process-wide entry point that builds the shared dependencies once and answers whether the SDK is
 * enabled. initialize fills an AdDependencies with the file cache, request factory, requestor,
 * tracker and the other services, then publishes the instance under a static lock. getInstance
 * hands the instance out under the same lock and fails before initialization. isEnabled resolves
 * the setting from the explicit state first, then the held config, then the requestor's flags.
 */
package com.elvovia.adview;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.elvovia.adview.core.model.SdkSettings;
import com.elvovia.a.a.d.constants.AdConstants;
import com.elvovia.a.a.fileload.FileCacheHolder;
import com.elvovia.a.a.fileload.FileLoader;
import com.elvovia.a.a.fileload.LoaderHolder;
import com.elvovia.a.a.flags.LoadFlags;
import com.elvovia.a.a.result.ResultUtils;
import com.elvovia.adview.core.loader.AdLoader;
import com.elvovia.adview.core.loader.ImageLoader;
import com.elvovia.adview.model.cache.HtmlTemplate;

public class AdSdk extends AbstractAdService {
    private static final String TAG = AdSdk.class.toString();
    private static final Object lock = new Object();
    /**
     * Written and read only under lock.
     */
    private static AdSdk instance = null;
    private AtomicReference<SdkSettings.Enabled> enabledState;
    AdDependencies adSdkConfig;

    /**
     * Sets the instance on the first call; later calls leave it as it is.
     */
    public static void initialize(Context context, String appId) {
        synchronized (lock) {
            if (instance != null) {
                return;
            }
            AdDependencies d = new AdDependencies();
            LoaderHolder loaderHolder = new LoaderHolder();
            // Files go in an adview subdirectory of the application's cache directory.
            loaderHolder.loader = new FileLoader(new File(context.getApplicationContext().getCacheDir(), "adview"));
            d.cache = new AdCache();
            d.cache.store = new FileCacheHolder();
            d.cache.store.cache = loaderHolder;
            d.infoProvider = new SdkInfoProvider(appId);
            d.requestFactory = new HttpRequestFactory();
            d.errorReportBuilder = new ErrorReportBuilder();
            d.htmlTemplate = new HtmlTemplate();
            // The requestor and the tracker share one request factory.
            d.requestor = new SdkAdRequestor(d.infoProvider, d.requestFactory);
            d.tracker = new SdkTracker(d.requestFactory, d.errorReportBuilder);
            d.imageLoader = new ImageLoader(d.cache.store);
            d.adRef = new AtomicReference<>();
            d.enabled = true;
            d.constants = new AdConstants();
            d.resultUtils = new ResultUtils();
            d.placement = new AdPlacement();
            d.options = new AdOptions();
            d.loader = new AdLoader();
            // The fields are set after this assignment but still inside the lock, so getInstance
            // never returns a partly built instance.
            instance = new AdSdk();
            instance.enabledState = new AtomicReference<>(SdkSettings.Enabled.UNSPECIFIED);
            instance.adSdkConfig = d;
        }
    }

    static AdSdk getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("call initialize() first.");
            }
            return instance;
        }
    }

    /**
     * Precedence: a non-UNSPECIFIED enabledState wins, then a non-UNSPECIFIED held AdConfigHolder,
     * then the requestor config's hasCache flag; if all are absent the result is true. Example:
     * state UNSPECIFIED, no holder and a null config give true.
     */
    public boolean isEnabled() {
        try {
            SdkSettings.Enabled enabled = enabledState.get();
            if (enabled != SdkSettings.Enabled.UNSPECIFIED) {
                return enabled == SdkSettings.Enabled.ENABLED;
            }
            AdConfigHolder adConfigHolder = adSdkConfig.adRef.get();
            if (adConfigHolder != null && adConfigHolder.enabled != SdkSettings.Enabled.UNSPECIFIED) {
                return adConfigHolder.enabled == SdkSettings.Enabled.ENABLED;
            }
            LoadFlags config = adSdkConfig.requestor.getConfig();
            if (config != null) {
                return config.hasCache;
            }
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
        return true;
    }
}
