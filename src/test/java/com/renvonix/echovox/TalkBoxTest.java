/*
 * Drives TalkBox with touch events sent through its window, then checks pixels, engine state and
 * every byte handed to the speaker. A fake recording source hands out the given samples, and
 * waitForSound decodes what was played once the engine is idle. Positions are in base units,
 * mapped to pixels with the activity's own scale and offsets.
 */
package com.renvonix.echovox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvonix.talkbox.screen.EchoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * TalkBox as started, touched through its window in base layout units; the microphone and the
 * speaker are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkBoxTest
{
	private static final int AMBER_STOP = 0xFFFFC107, SWITCH_ON = 0xFF43A047, SWITCH_OFF = 0xFF757575;
	private ActivityController<TalkBox> controller;
	private TalkBox talkBox;
	private EchoEngine engine;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Written by the recording thread, polled by the test thread.
	 */
	private volatile int unread;
	private long downTime;

	@Before
	public void start()
	{
		// panelState is static and outlives a test, so the default level is put back before the
		// activity starts.
		TalkBox.panelState = TalkBox.defaultLevel;
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		startTalkBox();
	}

	private void startTalkBox()
	{
		controller = Robolectric.buildActivity(TalkBox.class).setup();
		talkBox = controller.get();
		engine = talkBox.echoEngine;
	}

	@Test
	public void startDrawsTheScreen() throws Exception
	{
		assertEquals(0xFFB0BEC5, pixel(164, 287));
		assertEquals(0xFF2E4057, pixel(20, 100));
		assertTrue(talkBox.findViewById(R.id.echo_view).isFocused());
	}

	@Test
	public void recordsAndPlaysBackThroughTheEcho() throws Exception
	{
		startRecording((short) 1000, (short) -2000, (short) 3000);
		assertEquals(AMBER_STOP, pixel(24, 382));
		tap(60, 400);
		assertEquals(0, engine.getState());
		tap(260, 400);
		assertEquals(2, engine.getState());
		short[] sound = waitForSound();
		assertEquals(0xFF1B5E20, pixel(250, 382));
		// Level 6: 300 ms, 2400 samples, between repeats, until fifteen halvings silence them.
		assertEquals(3 + 15 * 2400, sound.length);
		// sound[2401] is -2000 halved; sound[4802] halves mix[2402], itself 3000 halved, giving
		// 750.
		assertEquals(-2000, sound[1]);
		assertEquals(-1000, sound[2401]);
		assertEquals(750, sound[4802]);
	}

	@Test
	public void echoLevelClippingAndReverse() throws Exception
	{
		EchoView.applyEchoMode(0);
		// Level 0 returns the voice unchanged, with no tail.
		assertArrayEquals(new short[]{ 1000, -2000, 3000 }, recordAndPlay((short) 1000, (short) -2000, (short) 3000));
		// The right switch reverses playback; the second tap turns it off again.
		tap(290, 30);
		assertArrayEquals(new short[]{ 3000, -2000, 1000 }, recordAndPlay((short) 1000, (short) -2000, (short) 3000));
		tap(290, 30);
		EchoView.applyEchoMode(1);
		short[] voice = new short[402];
		voice[0] = voice[400] = 30000;
		voice[1] = voice[401] = -30000;
		short[] sound = recordAndPlay(voice);
		// Level 1 delays by 400: 30000 plus its 15000 echo clips to 32767, -45000 clips to -32768,
		// and sample 800 holds 22500, half the unclipped 45000.
		assertEquals(32767, sound[400]);
		assertEquals(-32768, sound[401]);
		assertEquals(22500, sound[800]);
	}

	@Test
	public void playsOnlyARecordingAndAnyTapStopsIt() throws Exception
	{
		// Nothing has been recorded yet, so the right button leaves the engine idle.
		tap(260, 400);
		assertEquals(0, engine.getState());
		EchoView.applyEchoMode(0);
		// The left switch makes playback loop, so it is still running when the next taps come.
		tap(30, 30);
		startRecording((short) 1000);
		tap(260, 400);
		Thread.sleep(50);
		assertEquals(2, engine.getState());
		tap(160, 200);
		assertEquals(0, engine.getState());
		tap(260, 400);
		assertEquals(2, engine.getState());
		tap(60, 400);
		assertEquals(0, engine.getState());
	}

	@Test
	public void dragSetsTheLevelWhenItEnds()
	{
		// Lifted slowly, the drag ends at the lift; thrown, it ends in a fling.
		touch(MotionEvent.ACTION_DOWN, 32, 200, 0);
		touch(MotionEvent.ACTION_MOVE, 256, 200, 500);
		touch(MotionEvent.ACTION_MOVE, 256, 200, 1000);
		// The moves alone leave the level at the default 6.
		assertEquals(6, TalkBox.currentLevel);
		touch(MotionEvent.ACTION_UP, 256, 200, 1000);
		// The release at base x 256, 80 % of the 320-unit width, gives level 8.
		assertEquals(8, TalkBox.currentLevel);
		drag(96);
		// 96 is 30 %, level 3.
		assertEquals(3, TalkBox.currentLevel);
	}

	@Test
	public void cornerSwitchesToggleTheEngineAndThePanel() throws Exception
	{
		tap(30, 30);
		tap(290, 30);
		assertTrue(engine.leftSwitchOn && engine.rightSwitchOn);
		assertEquals(SWITCH_ON, pixel(290, 30));
		tap(30, 30);
		assertFalse(engine.leftSwitchOn);
		assertEquals(SWITCH_OFF, pixel(30, 30));
	}

	@Test
	public void longPressInTheCentrePlaysButNotWhilePlaying() throws Exception
	{
		EchoView.applyEchoMode(0);
		tap(30, 30);
		startRecording((short) 1000);
		tap(60, 400);
		longPress(160, 230);
		assertEquals(2, engine.getState());
		// Playback loops with the left switch on, so it is still running at the second long press,
		// which leaves it running.
		longPress(160, 230);
		assertEquals(2, engine.getState());
		// Stops the looping playback so its thread ends with the test.
		tap(60, 400);
	}

	@Test
	public void leavingStopsARecordingAndKeepsTheLevel() throws Exception
	{
		drag(96);
		startRecording((short) 1000);
		// Pausing stops the recording and saves the dragged level.
		controller.pause();
		assertEquals(0, engine.getState());
		assertEquals(3, TalkBox.panelState);
		startTalkBox();
		// The bar is filled to level 3, not to the default 6.
		assertEquals(0xFF263238, pixel(150, 30));
	}

	private void startRecording(short... samples) throws Exception
	{
		unread = samples.length;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				// Hands out the remaining samples across reads and then returns 0 each time, so
				// the recording stays open until a button ends it.
				int n = Math.min(size, unread);
				System.arraycopy(samples, samples.length - unread, data, offset, n);
				unread -= n;
				return n;
			}
		});
		tap(60, 400);
		assertEquals(1, engine.getState());
		// Waits until the recording thread has taken every sample.
		while(unread > 0)
			Thread.sleep(1);
	}

	// The right button ends the recording and plays it.
	private short[] recordAndPlay(short... samples) throws Exception
	{
		startRecording(samples);
		// Cleared after recording so that only this playback is returned.
		played.reset();
		tap(260, 400);
		return waitForSound();
	}

	private short[] waitForSound() throws Exception
	{
		// Polls for up to five seconds for the engine to go idle.
		for(int i = 0; i < 1000 && engine.getState() != 0; i++)
			Thread.sleep(5);
		assertEquals(0, engine.getState());
		short[] sound = new short[played.size() / 2];
		ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
		return sound;
	}

	private void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		// 50 ms between down and up counts as a tap, well short of a long press.
		touch(MotionEvent.ACTION_UP, x, y, 50);
	}

	private void longPress(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		// Advances the main looper past the long-press timeout while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, x, y, 1000);
	}

	// A quick throw from the middle to x.
	private void drag(float x)
	{
		touch(MotionEvent.ACTION_DOWN, 160, 200, 0);
		touch(MotionEvent.ACTION_MOVE, (160 + x) / 2, 200, 10);
		touch(MotionEvent.ACTION_UP, x, 200, 20);
	}

	private void touch(int action, float x, float y, long after)
	{
		if(action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		// Every event carries the downTime of the last ACTION_DOWN, so they form one gesture; base
		// units become pixels as the layout places them.
		talkBox.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + after, action,
				x * TalkBox.scale + TalkBox.offsetX, y * TalkBox.scale + TalkBox.offsetY, 0));
	}

	// Also leaves the screen in target/screen.png, for a person to look at.
	private int pixel(float x, float y) throws Exception
	{
		Bitmap screen = Bitmap.createBitmap(TalkBox.screenWidth, TalkBox.screenHeight, Bitmap.Config.ARGB_8888);
		talkBox.findViewById(R.id.echo_view).draw(new Canvas(screen));
		try(FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return screen.getPixel((int) (x * TalkBox.scale + TalkBox.offsetX), (int) (y * TalkBox.scale + TalkBox.offsetY));
	}
}
