/*
 * Stand-in for the range seek bar library's listener: told of each value while the thumb is
 * dragged, and of the release.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener
{
    void onStopTrackingTouch();

    /**
     * The library also passes the bar, two values and a from-user flag here.
     */
    void onRangeChanged(float value);
}
