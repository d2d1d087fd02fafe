package com.v1.v1golf2.library;

/**
 * A movie frame prepared for casting: in overlay mode, the movie's visible rectangle on screen
 * (x, y of its top-left and bottom-right corners); both stay null otherwise.
 */
public class OverlayCast {
	public float[] topLeft;
	public float[] bottomRight;
}
