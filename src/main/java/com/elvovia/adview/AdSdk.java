package com.elvovia.adview;

import java.util.concurrent.atomic.AtomicReference;

import com.elvovia.adview.core.model.SdkSettings;
import com.elvovia.a.a.flags.LoadFlags;

/**
 * Process-wide singleton. getInstance throws until the instance is set.
 */
class AdSdk extends AbstractAdService {
    private static final String TAG = AdSdk.class.toString();
    private static final Object lock = new Object();
    private static AdSdk instance = null;
    private AtomicReference<SdkSettings.Enabled> enabledState;
    AdDependencies adSdkConfig;

    static AdSdk getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("call initialize() first.");
            }
            return instance;
        }
    }

    /**
     * Resolution order: the explicit setting, then the adRef config, then LoadFlags.hasCache, then
     * true. An UNSPECIFIED level defers to the next one. Exceptions are reported and rethrown.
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
            LoadFlags config = adSdkConfig.networkInfo.getConfig();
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
