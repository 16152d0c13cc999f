/*
 * An immutable width and height pair, both set once in the constructor.
 */
package com.elvovia.adview.core.model.layout;

public final class ViewSize {
    public final int width;
    public final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
