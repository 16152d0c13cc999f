/*
 * Text for a layout item, with alignment, colours, style and a line limit; the padding and font
 * size are boxed, so either can be null.
 */
package com.elvovia.adview.model.resource.layout;

public final class TextItem {
    public enum Align {
        CENTER,
        START,
        END
    }

    public String text;
    public Align gravity;
    public String textColor;
    public String backgroundColor;
    public int textStyle;
    public int maxLines;
    public Integer paddingHorizontal;
    public Integer fontSize;
}
