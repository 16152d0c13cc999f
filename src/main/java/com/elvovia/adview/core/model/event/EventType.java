/*
 * The event kinds that an AdEvent's tracking URL can be tied to.
 */
package com.elvovia.adview.core.model.event;

public enum EventType {
    CLICK_BEACON,
    REWIND,
    PAUSE,
    RESUME,
    ERROR
}
