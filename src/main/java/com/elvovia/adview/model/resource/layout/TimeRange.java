/*
 * The time window of a display condition; startMs and endMs are Integer, so either can be null.
 */
package com.elvovia.adview.model.resource.layout;

public final class TimeRange {
    public enum Type {
        ALL_TIME,
        START_END,
        BEFORE_VIEW_THROUGH,
        AFTER_VIEW_THROUGH,
        START_MS_TO_BEFORE_VIEW_THROUGH
    }

    public Type type;
    public Integer startMs;
    public Integer endMs;
}
