package com.elvovia.adview.internal.model;

/**
 * The request for one cached resource file.
 */
public final class AdRequest {
    public final String url;
    /**
     * ImageLoader passes false when it builds a cache file name.
     */
    public final boolean useRes5Prefix;

    public AdRequest(String url, boolean useRes5Prefix) {
        this.url = url;
        this.useRes5Prefix = useRes5Prefix;
    }
}
