/*
 * Holds one image URL, which ImageLoader looks up in the file cache.
 */
package com.elvovia.adview.model.resource;

public final class ImageData {
    public String url;
}
