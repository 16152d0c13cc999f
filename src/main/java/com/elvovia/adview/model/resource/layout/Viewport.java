/*
 * A rectangle given by an integer position and size.
 */
package com.elvovia.adview.model.resource.layout;

public final class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
}
