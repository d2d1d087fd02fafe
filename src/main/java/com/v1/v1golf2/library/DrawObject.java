package com.v1.v1golf2.library;

import android.graphics.PointF;

/**
 * One drawing on a movie: its tool, its colour index (MovieView.colorFromIndex) and its points,
 * normalised to the movie (0..1). Every object holds 256 point slots; a line that forms an angle
 * keeps the third point at index 2.
 */
public class DrawObject {

	/**
	 * The ordinal is written to the ".etc" drawing files, so this order is their format. The
	 * tools picker returns Line to Move as 1 to 5, the same numbers.
	 */
	public enum Tool {
		kToolFree, kToolLine, kToolCircle, kToolBox, kToolPan, kToolArrow
	}

	public Tool tool;
	public int color;
	public PointF[] points;
	public int npoints;
	/** Where the object is picked up with the move tool, in drawing-bitmap pixels. */
	public PointF handle;
}
