package com.elvovia.adview.core.model.event;

/**
 * A tracking URL the ad asks to be sent when an event of its type happens.
 */
public final class AdEvent {
    public final EventType type;
    public final String url;

    /**
     * Neither type nor url is checked for null.
     */
    public AdEvent(EventType type, String url) {
        this.type = type;
        this.url = url;
    }
}
