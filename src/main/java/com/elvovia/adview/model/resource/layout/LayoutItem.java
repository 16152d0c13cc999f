/*
 * Places one piece of content at x and y with a size in content coordinates; a stacking order and
 * a display condition decide when and how it shows.
 */
package com.elvovia.adview.model.resource.layout;

import com.elvovia.adview.core.model.layout.CountdownStyle;
import com.elvovia.adview.core.model.layout.ImageUrls;
import com.elvovia.adview.model.resource.ImageData;
import com.elvovia.adview.model.resource.html.HtmlContent;

public final class LayoutItem {
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;
    public DisplayCondition condition;
    public Content content;

    /**
     * What the item shows: the field that kind names is set.
     */
    public static final class Content {
        /**
         * Each kind maps to its matching field, so COUNT_CIRCLE reads countCircle and PROGRESS_BAR
         * reads progressBar.
         */
        public ContentKind kind;
        public TextItem text;
        public ImageData image;
        public HtmlContent html;
        public AnimatedImage animatedImage;
        public ImageUrls progressBar;
        public CountdownStyle countCircle;
    }
}
