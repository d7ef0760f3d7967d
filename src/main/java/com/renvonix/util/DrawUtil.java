/*
 * Both methods take a left, top, width and height, not right and bottom edges.
 */
package com.renvonix.util;

import android.graphics.drawable.Drawable;

/**
 * Placement and hit tests in pixels, as the views compute them from the base layout.
 */
public class DrawUtil
{
	public static void placeDrawable(Drawable drawable, int x, int y, int width, int height)
	{
		drawable.setBounds(x, y, x + width, y + height);
	}

	public static boolean hitTest(float x, float y, int left, int top, int width, int height)
	{
		// Half-open: the left and top edges count, the right and bottom edges do not.
		return x >= left && x < left + width && y >= top && y < top + height;
	}
}
