/*
 * Draws the flash only in state 1 and nothing otherwise.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.renvonix.echovox.R;
import com.renvonix.echovox.TalkBox;
import com.renvonix.util.DrawUtil;

/**
 * The flash over the speaker while recording.
 */
public class OverlayLayer
{
	private final EchoView view;
	private final Drawable flash;

	public OverlayLayer(Context context, EchoView view)
	{
		this.view = view;
		flash = context.getResources().getDrawable(R.drawable.flash_2);
		// The bounds are set once, from x 49 and y 182 with a size of 231 by 210 base units, so
		// the flash spans to 280 and 392.
		DrawUtil.placeDrawable(flash, (int)(49 * TalkBox.scale), (int)(182 * TalkBox.scale), (int)(231 * TalkBox.scale), (int)(210 * TalkBox.scale));
	}

	public void draw(Canvas canvas)
	{
		if(view.controller.getState() == 1)
			flash.draw(canvas);
	}
}
