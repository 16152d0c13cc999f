package com.elvovia.adview.core.model.layout;

/**
 * Colours of a countdown circle, as "#RRGGBB" or "#AARRGGBB".
 */
public final class CountdownStyle {
    /**
     * Colours are kept as strings; nothing in this class parses them.
     */
    public String textColor;
    public String progressColor;
    public String strokeColor;
    public String backgroundColor;
}
