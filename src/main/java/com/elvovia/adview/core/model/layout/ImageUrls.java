/*
 * A pair of image URLs, which LayoutItem uses as a progress bar's content.
 */
package com.elvovia.adview.core.model.layout;

public final class ImageUrls {
    public String firstUrl;
    public String secondUrl;
}
