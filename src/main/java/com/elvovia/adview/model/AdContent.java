/*
 * A mutable holder for one ad: its creative type, identifying strings, the layout to draw, the
 * movie duration and its tracking events.
 */
package com.elvovia.adview.model;

import com.elvovia.adview.CreativeType;
import com.elvovia.adview.core.model.event.AdEvent;
import com.elvovia.adview.model.resource.layout.Layout;

import java.util.List;

/**
 * One slot ad as the server describes it.
 */
public final class AdContent {
    public CreativeType creativeType;
    public String tag;
    public String advertiserName;
    public Layout layout;
    public MovieInfo movieInfo;
    public List<AdEvent> events;

    public static final class MovieInfo {
        public int duration;
    }
}
