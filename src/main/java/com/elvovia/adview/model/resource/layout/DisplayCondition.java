package com.elvovia.adview.model.resource.layout;

/**
 * When a layout item or tap area is active; every part must hold.
 */
public final class DisplayCondition {
    public enum EnabledCondition {
        /**
         * ALWAYS, here and in PlayCondition, means that part places no restriction.
         */
        ALWAYS,
        ONLY_WHEN_DISABLED,
        ONLY_WHEN_ENABLED
    }

    public enum PlayCondition {
        ALWAYS,
        ONLY_WHEN_PAUSED,
        ONLY_WHEN_PLAYING
    }

    public TimeRange timeRange;
    public EnabledCondition enabledCondition;
    public PlayCondition playCondition;
}
