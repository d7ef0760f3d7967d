/*
 * Holds the echo level and the drawn state of both switches; endDrag and resume pass the level on
 * through EchoView.applyEchoMode.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.renvonix.echovox.TalkBox;

/**
 * The two corner switches and the echo level bar between them. A drag moves the level with the
 * finger; the engine gets it when the drag ends.
 */
public class ControlPanel
{
	public boolean leftSwitchOn, rightSwitchOn;
	private final EchoView view;
	/**
	 * Starts from TalkBox.panelState, so a panel built after a restart shows the kept level.
	 */
	private int level = TalkBox.panelState;
	private final Paint paint = new Paint();

	public ControlPanel(EchoView view, Context context)
	{
		this.view = view;
	}

	public boolean onDrag(MotionEvent m, float percentX)
	{
		// Rounds the percent to tenths and clamps it: 84 % gives 8, 85 % gives 9, and anything
		// past 100 gives 10.
		level = Math.max(0, Math.min(10, Math.round(percentX / 10)));
		view.invalidate();
		return true;
	}

	public boolean onDragEnd(MotionEvent m, float percentX)
	{
		onDrag(m, percentX);
		endDrag();
		return true;
	}

	public void endDrag()
	{
		EchoView.applyEchoMode(level);
	}

	public int saveState()
	{
		return level;
	}

	// Stops a recording or a playback.
	public void pause()
	{
		// pressLeftButton stops whichever of the two is running.
		if(view.controller.getState() != 0)
			view.controller.pressLeftButton();
	}

	public void resume()
	{
		// Copies the switches from the controller so the drawn corners match them.
		leftSwitchOn = view.controller.leftSwitchOn;
		rightSwitchOn = view.controller.rightSwitchOn;
		EchoView.applyEchoMode(level);
	}

	public void draw(Canvas canvas)
	{
		float s = TalkBox.scale;
		paint.setColor(leftSwitchOn ? 0xFF43A047 : 0xFF757575);
		canvas.drawRect(4 * s, 4 * s, 56 * s, 56 * s, paint);
		paint.setColor(rightSwitchOn ? 0xFF43A047 : 0xFF757575);
		canvas.drawRect(264 * s, 4 * s, 316 * s, 56 * s, paint);
		paint.setColor(0xFF263238);
		canvas.drawRect(70 * s, 20 * s, 250 * s, 40 * s, paint);
		paint.setColor(0xFF00BCD4);
		// The bar is 180 units wide, 18 per step, so level 10 fills it and level 0 fills nothing.
		canvas.drawRect(70 * s, 20 * s, (70 + 18 * level) * s, 40 * s, paint);
	}
}
