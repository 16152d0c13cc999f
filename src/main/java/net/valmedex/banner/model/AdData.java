package net.valmedex.banner.model;

import java.net.URL;

import net.valmedex.internal.model.AdSize;

/**
 * What the app hands in for a banner slot: the page prefix, the banner size in dp, the filler
 * shown when there is no ad, and the slot's impression URL.
 */
public class AdData {

    public final String htmlPrefix;
    public final AdSize adSize;
    public final boolean hasFiller;
    public final String fillerHtml;
    public final URL impressionUrl;

    /**
     * No argument is checked; fillerHtml and impressionUrl are stored as given, even null.
     */
    public AdData(String htmlPrefix, AdSize adSize, boolean hasFiller, String fillerHtml, URL impressionUrl) {
        this.htmlPrefix = htmlPrefix;
        this.adSize = adSize;
        this.hasFiller = hasFiller;
        this.fillerHtml = fillerHtml;
        this.impressionUrl = impressionUrl;
    }
}
