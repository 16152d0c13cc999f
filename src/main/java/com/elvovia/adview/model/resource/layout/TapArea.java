/*
 * A tappable rectangle in content coordinates, with a priority and a display condition.
 */
package com.elvovia.adview.model.resource.layout;

public final class TapArea {
    public int x;
    public int y;
    public int width;
    public int height;
    public int priority;
    public DisplayCondition condition;
}
