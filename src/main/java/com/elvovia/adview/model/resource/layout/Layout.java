package com.elvovia.adview.model.resource.layout;

import java.util.List;

/**
 * Items and tap areas placed in content coordinates on a width x height area.
 */
public final class Layout {
    public int width;
    public int height;
    public List<LayoutItem> items;
    /**
     * Tap areas are kept apart from items, and each has its own condition.
     */
    public List<TapArea> tapAreas;
}
