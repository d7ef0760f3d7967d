/*
 * Draws one circle per level step around the speaker, radii 86 to 140 base units at level 10;
 * level 0 draws none.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvonix.echovox.TalkBox;

/**
 * Rings around the speaker, one for each step of the echo level, brighter while playing.
 */
public class EchoLayer
{
	private final EchoView view;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EchoLayer(Context context, EchoView view)
	{
		this.view = view;
		paint.setStyle(Paint.Style.STROKE);
		// Two base units wide at any scale.
		paint.setStrokeWidth(2 * TalkBox.scale);
	}

	public void draw(Canvas canvas)
	{
		// Opaque while playing, alpha 0x60 otherwise.
		paint.setColor(view.controller.getState() == 2 ? 0xFF80DEEA : 0x6080DEEA);
		for(int ring = 1; ring <= TalkBox.currentLevel; ring++)
			canvas.drawCircle(164 * TalkBox.scale, 287 * TalkBox.scale, (80 + 6 * ring) * TalkBox.scale, paint);
	}
}
