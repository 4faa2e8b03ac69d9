/*
 * Drawing tool that takes touch coordinates for each gesture phase and renders itself onto a
 * canvas.
 */
package com.calmetix.widget.draw;

import android.graphics.Canvas;

public interface ToolInterface {

	public void touchDown(float x, float y);

	public void touchMove(float x, float y);

	public void touchUp(float x, float y);

	public boolean hasDraw();

	public void draw(Canvas canvas);

}
