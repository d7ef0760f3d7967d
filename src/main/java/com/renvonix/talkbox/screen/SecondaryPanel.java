/*
 * Uses PrimaryPanel's drawing with the face at base x 200, spanning 204 to 316.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;

/**
 * The face of the right button, PLAY.
 */
public class SecondaryPanel extends PrimaryPanel
{
	public SecondaryPanel(Context context, EchoView view)
	{
		super(200, "PLAY", 0xFF1B5E20);
	}
}
