/*
 * Callback pair that reports touch-down and completed-drawing events to a listener.
 */
package com.calmetix.widget.draw;

public interface PaintViewCallBack {

	public void onHasDraw();

	public void onTouchDown();
}
