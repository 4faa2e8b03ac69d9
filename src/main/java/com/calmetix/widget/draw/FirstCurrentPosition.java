/*
 * Start and latest touch coordinates of one drawing gesture, initially zero.
 */
package com.calmetix.widget.draw;

public class FirstCurrentPosition {
	public float firstX = 0,firstY = 0;
	public float currentX = 0,currentY = 0;
}
