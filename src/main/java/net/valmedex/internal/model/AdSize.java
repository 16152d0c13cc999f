/*
 * An immutable width and height, converted to pixels wherever a view is sized.
 */
package net.valmedex.internal.model;

/**
 * A size in dp.
 */
public class AdSize {

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
