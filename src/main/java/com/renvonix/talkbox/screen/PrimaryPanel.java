/*
 * Draws one rounded bottom button face with its word near the top; the subclass changes only the
 * place, the word and the colour.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.renvonix.echovox.TalkBox;

/**
 * The face of the left button, REC. SecondaryPanel draws the right one the same way.
 */
public class PrimaryPanel
{
	private final RectF face;
	private final String word;
	private final int color;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PrimaryPanel(Context context, EchoView view)
	{
		// Context and view go unused; REC sits at base x 0.
		this(0, "REC", 0xFF8E1B1B);
	}

	// The face fills a bottom button area, 120x120 base units at base x left.
	PrimaryPanel(int left, String word, int color)
	{
		// The bottom row starts 120 units above the 480-unit bottom, raised by the status bar
		// height as the layout is.
		float top = (360 - TalkBox.statusBarHeight) * TalkBox.scale;
		// Inset 4 units on every side: at left 0 the face spans 4 to 116.
		face = new RectF((left + 4) * TalkBox.scale, top + 4 * TalkBox.scale, (left + 116) * TalkBox.scale, top + 116 * TalkBox.scale);
		this.word = word;
		this.color = color;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(20 * TalkBox.scale);
	}

	public void draw(Canvas canvas)
	{
		paint.setColor(color);
		canvas.drawRoundRect(face, 12 * TalkBox.scale, 12 * TalkBox.scale, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(word, face.centerX(), face.top + 28 * TalkBox.scale, paint);
	}
}
