/*
 * Turns GestureDetector callbacks into EchoView calls: a scroll moves the level, a fling releases
 * it, a single tap is a touch and a long press is a bottom tap.
 */
package com.renvonix.talkbox.screen;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvonix.echovox.TalkBox;

/**
 * Hands each gesture to its EchoView handler. Drags carry the finger's x as 0-100 % of the
 * screen width.
 */
public class EchoGestureListener implements GestureDetector.OnGestureListener
{
	private final EchoView view;

	public EchoGestureListener(EchoView view)
	{
		this.view = view;
	}

	public boolean onDown(MotionEvent e)
	{
		return view.onDownIgnored();
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return view.handleTouch(e);
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// e2 is the latest event, so the level follows where the finger is now.
		return view.handleDrag(e2, percentX(e2));
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return view.handleDragRelease(e2, percentX(e2));
	}

	public void onLongPress(MotionEvent e)
	{
		view.handleBottomTap(e);
	}

	private static float percentX(MotionEvent e)
	{
		// Measured against the raw screen width, offsets included: x at half the width gives 50.
		return e.getX() * 100 / TalkBox.screenWidth;
	}
}
