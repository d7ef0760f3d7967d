/*
 * Works out the scale and offsets from the display that every layer draws with, then builds the
 * screen and passes taps and lifecycle events on to the engine and the panel.
 */
package com.renvonix.echovox;

import android.Manifest;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.renvonix.talkbox.screen.EchoView;
import com.renvonix.util.BaseActivity;

/**
 * The launcher: fits the 320x480 base layout to the screen and joins the echo screen to its engine.
 */
public class TalkBox extends BaseActivity
{
	// In base units, like the layout it is taken off.
	public static int statusBarHeight;
	// The control panel's level, kept while the activity is away.
	public static int panelState = defaultLevel;
	public EchoEngine echoEngine;
	private EchoView echoView;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The smaller ratio makes the layout fit both ways: a 1080x1920 screen gives min(3.375, 4)
		// = 3.375.
		scale = Math.min(screenWidth / 320f, screenHeight / 480f);
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Converted to base units so it can be taken off the 480-unit height.
		statusBarHeight = statusBarId == 0 ? 0 : (int) (getResources().getDimensionPixelSize(statusBarId) / scale);
		offsetX = (screenWidth - (int) (320 * scale)) / 2;
		// Centres the layout, shortened by the status bar, in the leftover pixels.
		offsetY = (screenHeight - (int) ((480 - statusBarHeight) * scale)) / 2;
		findWiredHeadsetMethod();
		requestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO }, 0);

		// The layers read scale and statusBarHeight in their constructors, so these are set first.
		setContentView(R.layout.main);
		echoView = findViewById(R.id.echo_view);
		echoEngine = new EchoEngine(echoView);
		echoView.setTalkBox(this);
	}

	public void onCenterTap()
	{
		echoEngine.pressRightButton();
	}

	public void onResume()
	{
		super.onResume();
		echoView.resumePanel();
	}

	public void onPause()
	{
		super.onPause();
		echoView.saveState();
		echoView.pausePanel();
	}
}
