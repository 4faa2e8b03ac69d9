package com.calmetix.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel view is scrolling
 * The onScrollingFinished() method is called when the wheel view was scrolling
 * and has just stopped.
 */

public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended
     */
    void onScrollingFinished(WheelView wheel);
}
