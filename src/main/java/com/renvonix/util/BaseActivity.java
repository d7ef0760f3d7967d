/*
 * Base activity holding static screen metrics, scale factors and headset state shared across the
 * app; its lifecycle methods only defer to Activity.
 */
package com.renvonix.util;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import java.lang.reflect.Method;

public class BaseActivity extends Activity{

	public static int screenWidth, screenHeight, offsetX, offsetY;
	public static float scale, fontScale;
	public static boolean wiredHeadsetOn;
	public static int defaultLevel = 6;
	public static int currentLevel = 0;
	public com.renvonix.common.dialog.DialogHelper dialogHelper;
	private static String versionScreenKey = "mustShowVersionScreen";
	private static Method wiredHeadsetMethod;

	/**
	 * Looks up AudioManager's isWiredHeadsetOn(String) by reflection; if the platform lacks it,
	 * the exception is swallowed and wiredHeadsetMethod stays null, so callers must check for
	 * null.
	 */
	protected static void findWiredHeadsetMethod()
    {
        try
        {
            wiredHeadsetMethod = AudioManager.class.getMethod("isWiredHeadsetOn", String.class);
        } catch (NoSuchMethodException nsme)
        {
            // nothing to do here
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	}
    
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
}
