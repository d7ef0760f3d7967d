/*
 * Picks the background pair from the controller state on every draw, so a change of state needs no
 * update here.
 */
package com.renvonix.talkbox.screen;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The back and the bottom bar: one pair while idle, the other while recording or playing.
 */
public class BackgroundLayer
{
	private final EchoView view;
	private final Drawable idleBack, activeBack, idleBottom, activeBottom;

	public BackgroundLayer(EchoView view, Drawable idleBack, Drawable activeBack, Drawable idleBottom, Drawable activeBottom)
	{
		this.view = view;
		this.idleBack = idleBack;
		this.activeBack = activeBack;
		this.idleBottom = idleBottom;
		this.activeBottom = activeBottom;
	}

	public void draw(Canvas canvas)
	{
		// Any state but 0 counts as active; the bottom bar is drawn after the back, so it lies on
		// top.
		boolean active = view.controller.getState() != 0;
		(active ? activeBack : idleBack).draw(canvas);
		(active ? activeBottom : idleBottom).draw(canvas);
	}
}
