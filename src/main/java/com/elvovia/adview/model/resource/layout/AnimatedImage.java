/*
 * The frames of an animated image, with a loop flag and an interval in milliseconds.
 */
package com.elvovia.adview.model.resource.layout;

import com.elvovia.adview.model.resource.ImageData;

import java.util.List;

public final class AnimatedImage {
    public List<ImageData> frames;
    public boolean loop;
    public int intervalMs;
}
