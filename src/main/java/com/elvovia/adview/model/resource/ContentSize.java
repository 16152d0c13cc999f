/*
 * A mutable width and height of content; both fields default to zero.
 */
package com.elvovia.adview.model.resource;

public final class ContentSize {
    public int width;
    public int height;
}
