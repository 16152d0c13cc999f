package net.valmedex.banner.util;

public class HtmlBuilder {

    public static String build(String prefix, String html) {
        // Plain concatenation; nothing is escaped or wrapped.
        return prefix + html;
    }

    /**
     * The creative zoomed by scale, e.g. 1.125 to fill a wider display.
     */
    public static String build(String prefix, String html, float scale) {
        return prefix + "<div style=\"zoom:" + scale + "\">" + html + "</div>";
    }
}
