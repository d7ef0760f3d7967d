/*
 * Runs one record or play cycle at a time, each on a worker thread of its own, in response to two
 * button presses. The volatile state is the only stop signal: record and play check it between
 * chunks, and stop sets it to 0 and then joins the thread. record fills one shared sample array,
 * and play reads it back, reversed and echoed as the switches and the level ask.
 */
package com.renvonix.echovox;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.renvonix.talkbox.screen.EchoView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the voice and plays it back through the echo, each on a thread of its own.
 * States: 0 idle, 1 recording, 2 playing. 8 kHz mono 16-bit.
 */
public class EchoEngine
{
	private static final int RATE = 8000;
	private static final int CHUNK = 1024;
	/**
	 * leftSwitchOn makes playback repeat until it is stopped; rightSwitchOn plays the recording
	 * backwards.
	 */
	public boolean leftSwitchOn, rightSwitchOn;
	private final EchoView view;
	// At most 30 seconds of voice.
	private final short[] recording = new short[RATE * 30];
	private int recorded;
	private volatile int state;
	private volatile Thread worker;

	public EchoEngine(EchoView view)
	{
		this.view = view;
	}

	/**
	 * The echo level 0-10: the delay is level x 50 ms.
	 */
	public static void setMode(int level)
	{
		TalkBox.currentLevel = level;
	}

	public int getState()
	{
		return state;
	}

	public void pressLeftButton()
	{
		if(state == 0)
			start(1);
		else
			stop();
	}

	/**
	 * Plays the last recording, ending a recording first. With nothing recorded it does nothing.
	 */
	public void pressRightButton()
	{
		if(state == 1)
			stop();
		if(state == 0 && recorded > 0)
			start(2);
	}

	private void start(int newState)
	{
		if(newState == 1)
			recorded = 0;
		state = newState;
		show(newState == 1 ? 1 : 3);
		worker = new Thread(newState == 1 ? this::record : this::play);
		worker.start();
	}

	private void stop()
	{
		// worker is cleared first, so finished on the exiting thread sees it is no longer the
		// worker and leaves alone the visibility set here; show runs before state drops because it
		// picks its value from the old state.
		Thread running = worker;
		worker = null;
		show(state == 1 ? 0 : 2);
		state = 0;
		try
		{
			// Returns only after the thread has released its microphone or speaker, so the next
			// start begins with the old device gone.
			running.join();
		} catch (InterruptedException ie)
		{
			Thread.currentThread().interrupt();
		}
	}

	// A thread that ends by itself, unless it was stopped, returns the engine to idle.
	private void finished(int hide)
	{
		if(worker == Thread.currentThread())
		{
			state = 0;
			show(hide);
		}
	}

	private void show(int visibility)
	{
		view.setButtonVisibility(visibility);
		view.postInvalidate();
	}

	private void record()
	{
		AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(CHUNK * 2, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		mic.startRecording();
		while(state == 1 && recorded < recording.length)
		{
			// Reads at most one chunk and never past the end of the 30-second array; a negative
			// count ends the recording.
			int read = mic.read(recording, recorded, Math.min(CHUNK, recording.length - recorded));
			if(read < 0)
				break;
			recorded += read;
		}
		mic.stop();
		mic.release();
		finished(0);
	}

	private void play()
	{
		short[] voice = new short[recorded];
		// With rightSwitchOn, 3 recorded samples play as recording[2], [1], [0].
		for(int i = 0; i < voice.length; i++)
			voice[i] = recording[rightSwitchOn ? voice.length - 1 - i : i];
		short[] sound = echo(voice, TalkBox.currentLevel);
		ByteBuffer bytes = ByteBuffer.allocate(sound.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(sound);

		AudioTrack speaker = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(CHUNK * 2, AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
		speaker.play();
		do
		{
			// Writes 2048-byte slices and checks state before each, so stop ends playback within
			// one slice; the last slice may be shorter.
			for(int i = 0; i < bytes.capacity() && state == 2; i += CHUNK * 2)
				speaker.write(bytes.array(), i, Math.min(CHUNK * 2, bytes.capacity() - i));
		}
		while(leftSwitchOn && state == 2);
		speaker.stop();
		speaker.release();
		finished(2);
	}

	/**
	 * Each sample comes back after the delay at half the loudness, until it dies away; the sum is
	 * clipped to 16 bits. Level 0 leaves the voice as it is.
	 */
	private static short[] echo(short[] voice, int level)
	{
		// Level x 400 samples, which is level x 50 ms at 8 kHz; level 6 gives 2400.
		int delay = level * RATE / 20;
		// Fifteen repeats: by then a full-scale 16-bit sample has halved to nothing.
		int[] mix = new int[voice.length + 15 * delay];
		short[] sound = new short[mix.length];
		for(int i = 0; i < mix.length; i++)
		{
			// The echo halves the unclipped sum, so clipping never feeds back: at level 1, two
			// 30000 samples 400 apart sum to 45000 and play as 32767, and 22500 comes back 400
			// samples later.
			mix[i] = (i < voice.length ? voice[i] : 0) + (delay > 0 && i >= delay ? mix[i - delay] / 2 : 0);
			sound[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
		}
		return sound;
	}
}
