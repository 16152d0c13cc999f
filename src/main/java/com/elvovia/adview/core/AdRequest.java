package com.elvovia.adview.core;

import com.elvovia.a.a.fileload.FileCacheHolder;
import com.elvovia.adview.AdSize;

/**
 * The request for one slot's ad; store is the file cache its resources go to.
 */
public final class AdRequest {
    public final FileCacheHolder store;
    public final String slotId;
    public final AdSize adSize;
    public final boolean preload;

    private AdRequest(FileCacheHolder store, String slotId, AdSize adSize, boolean preload) {
        this.store = store;
        this.slotId = slotId;
        this.adSize = adSize;
        this.preload = preload;
    }

    /**
     * All fields are final. store is kept by reference, so requests built with one holder share
     * its file cache.
     */
    public static AdRequest create(FileCacheHolder store, String slotId, AdSize adSize, boolean preload) {
        return new AdRequest(store, slotId, adSize, preload);
    }
}
