/*
 * Gives a shape's path and touch endpoints, and setShap swaps its drawing strategy.
 */
package com.calmetix.widget.draw;

import android.graphics.Path;

public interface Shapable {
	public Path getPath();

	public FirstCurrentPosition getFirstLastPoint();

	public void setShap(ShapesInterface shap);

}
