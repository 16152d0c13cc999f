/*
 * A banner ad supplied by the app, holding one creative whose HTML and impression URL are fixed at
 * construction.
 */
package net.valmedex.banner.model;

import java.net.URL;

/**
 * One banner ad the app hands in.
 */
public class AdInfo {

    public final Creative creative;

    public AdInfo(Creative creative) {
        this.creative = creative;
    }

    public static class Creative {

        public final String html;
        public final URL impressionUrl;

        public Creative(String html, URL impressionUrl) {
            this.html = html;
            this.impressionUrl = impressionUrl;
        }
    }
}
