/*
 * Draws a fixed 320 by 480 layout scaled by TalkBox.scale and shifted by TalkBox.offsetX and
 * offsetY, and turns touches into button presses and switch flips on the EchoEngine. The
 * constructor computes every hit region and drawable position once. onDraw then paints the layers
 * back to front inside the same offset that handleTouch subtracts from touch points. onTouchEvent
 * clears touchHandled and feeds the GestureDetector, and the handler methods set the flag to
 * report whether the event was used. setTalkBox must be called before any touch arrives, because
 * handleTouch and handleBottomTap read controller.
 */
package com.renvonix.talkbox.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renvonix.echovox.EchoEngine;
import com.renvonix.echovox.R;
import com.renvonix.echovox.TalkBox;
import com.renvonix.util.DrawUtil;

/**
 * Main view that draws the echo controls and handles their touch input
 */
public class EchoView extends View 
{
    /**
     * Set by handleDrag, and cleared by handleDragRelease or by onTouchEvent when a finger lifts
     * mid-drag.
     */
    private boolean dragging;
	private GestureDetector gestureDetector = null;
    private int statusHeight = 20;

    private Drawable topBarDrawable, speakerDrawable, cableDrawable, bottomBackDrawable, bottomFlashDrawable, stopButtonDrawable;
    private Drawable backDrawable1, backDrawable2, backDrawable3, backDrawable;
    private TalkBox talkBox;

    private PrimaryPanel primaryView;
    private SecondaryPanel secondaryView;
    private BackgroundLayer backgroundLayer;
    private EchoLayer echoLayer;
    private OverlayLayer overlayLayer;
    private ControlPanel controlPanel;

    
    public EchoView(Context context, AttributeSet attrs){
        super(context,attrs); // call parent's version
        statusHeight = TalkBox.statusBarHeight;
        
    	// Sizes use a 320 by 480 reference grid times scale, minus the status bar; with scale 1.5
    	// and a 20 pixel bar, viewHeight is (int)(460 * 1.5) = 690.
    	viewWidth = (int) (320 * TalkBox.scale);
    	viewHeight = (int) ((480 - statusHeight) * TalkBox.scale);
        startX = 0;
        contentTop = TalkBox.offsetY;
        midHeight = (int) (160 * TalkBox.scale);
        panelWidth = (int) (56 * TalkBox.scale);
        toggleX = (int) (0 * TalkBox.scale);
        toggleY = (int) (0 * TalkBox.scale);
        toggleWidth = (int) (60 * TalkBox.scale);
        toggleHeight = (int) (60 * TalkBox.scale);
        // The right toggle is pinned to the right edge: at scale 1 it spans x 260 to 320.
        toggle2X = viewWidth - (int) (60 * TalkBox.scale);
        toggle2Y = (int) (0 * TalkBox.scale);
        toggle2Width = (int) (60 * TalkBox.scale);
        toggle2Height = (int) (60 * TalkBox.scale);
        rectLeft = 0;
        // The two 120-unit press squares sit in the bottom corners: at scale 1 with a 20 pixel
        // bar, rectTop is 340, so leftRect covers x 0-120 and rightRect x 200-320, both ending at
        // y 460, the view height.
        rectTop = (int) ((360 - statusHeight) * TalkBox.scale);
        rect2Left = (int) (200 * TalkBox.scale);
        rect2Top = rectTop;
        rectWidth = (int) (120 * TalkBox.scale);
        rectHeight= (int) (120 * TalkBox.scale);
        leftRect = new Rect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
        rightRect = new Rect(rect2Left, rect2Top, rect2Left + rectWidth, rect2Top + rectHeight);
        
        gapSize = (int) (13*TalkBox.scale);
        topBarDrawable = context.getResources().getDrawable(R.drawable.topbar);
		cableDrawable = context.getResources().getDrawable(R.drawable.cable_3);
        bottomBackDrawable =  context.getResources().getDrawable(R.drawable.bottomback);
        bottomFlashDrawable =  context.getResources().getDrawable(R.drawable.bottombarflash);
        
        // The top bar sits 50 scaled units above offsetY because onDraw paints it before
        // translating the canvas; the cable is drawn after the translation, so it shifts down by a
        // further offsetY.
        DrawUtil.placeDrawable(topBarDrawable, 0, TalkBox.offsetY - (int) (50*TalkBox.scale), viewWidth, (int)(50*TalkBox.scale));
        DrawUtil.placeDrawable(cableDrawable, 0, TalkBox.screenHeight - TalkBox.offsetY*2, viewWidth, (int)(28*TalkBox.scale));
        DrawUtil.placeDrawable(bottomFlashDrawable, 0, TalkBox.screenHeight - TalkBox.offsetY*2, viewWidth, (int)(50*TalkBox.scale));
        DrawUtil.placeDrawable(bottomBackDrawable, 0, TalkBox.screenHeight - TalkBox.offsetY*2, viewWidth, (int)(50*TalkBox.scale));
        backDrawable1 = context.getResources().getDrawable(R.drawable.back_1);
        backDrawable2 = context.getResources().getDrawable(R.drawable.back_2);
        backDrawable3 = context.getResources().getDrawable(R.drawable.back_3);
        backDrawable = context.getResources().getDrawable(R.drawable.back);
        speakerDrawable = context.getResources().getDrawable(R.drawable.speaker);
        // Full-view bounds in content coordinates, which onDraw reaches by translating first.
        backDrawable1.setBounds(0, 0, viewWidth, viewHeight);
        backDrawable2.setBounds(0, 0, viewWidth, viewHeight);
        backDrawable3.setBounds(0, 0, viewWidth, viewHeight);
        backDrawable.setBounds(0, 0, viewWidth, viewHeight);
        speakerDrawable.setBounds(0, 0, viewWidth, viewHeight);

        primaryView = new PrimaryPanel(context, this);
        secondaryView = new SecondaryPanel(context, this);
        stopButtonDrawable = context.getResources().getDrawable(R.drawable.stopbutton);
        // A second fetch of the same resource gives the right-hand stop button its own bounds, at
        // x 244, while the first sits at x 19.
        altStopButtonDrawable = context.getResources().getDrawable(R.drawable.stopbutton);
		DrawUtil.placeDrawable(stopButtonDrawable, (int)(19 * TalkBox.scale), (int)((402 - statusHeight) * TalkBox.scale), (int)(59 * TalkBox.scale),(int)(59 *TalkBox.scale));
		DrawUtil.placeDrawable(altStopButtonDrawable, (int)(244 * TalkBox.scale), (int)((402 - statusHeight) * TalkBox.scale), (int)(59 * TalkBox.scale), (int)(59* TalkBox.scale));
        DrawUtil.placeDrawable(context.getResources().getDrawable(R.drawable.flash_2), (int)(49 * TalkBox.scale), (int)(182 * TalkBox.scale), (int)(231 * TalkBox.scale), (int)(210 * TalkBox.scale));
        backgroundLayer = new BackgroundLayer(this, backDrawable2, backDrawable3, bottomBackDrawable, bottomFlashDrawable);
        echoLayer = new EchoLayer(context, this);
        overlayLayer = new OverlayLayer(context, this);
        controlPanel = new ControlPanel(this, context);
        
        if(gestureDetector == null) // Initialize gesture detector if it is null ( if it does not exist )
        {
            gestureDetector = new GestureDetector(
            		new EchoGestureListener( this ));
        }
        
        this.context = context;
    }

	private int viewWidth, viewHeight, contentTop, startX;
	private boolean stopButtonVisible, altStopButtonVisible;
	private int midHeight, panelWidth, gapSize;
	private int toggleX, toggleY, toggleWidth, toggleHeight, toggle2X, toggle2Y, toggle2Width, toggle2Height;
	private int rectLeft, rectTop, rect2Left, rect2Top, rectWidth, rectHeight;
	private Rect leftRect, rightRect;
	private Drawable altStopButtonDrawable;
	private Context context;

	private Paint paint = new Paint();
	private static int[] paletteColors = new int[]{ 0xFFFFFFFF, 0xFF000000, 0xFF00FFFF, 0xFF00FF00, 0xFFCCCCCC, 0xFFFF0000, 0xFFFF00FF };
    
    /**
     * Static, so callers can change the engine mode without holding the view.
     */
    public static void applyEchoMode(int level)
    {
    	EchoEngine.setMode(level);
    }
    
    
    
	public final PrimaryPanel getPrimaryView()
	{
		return primaryView;
	}
    
    /**
     * Codes 0 and 1 hide or show the left stop button, and 2 and 3 the right one; other values
     * change nothing, and since no invalidate is issued the change shows only at the next redraw.
     */
    public final void setButtonVisibility(int i)
    {
    	if(i == 0)
    		stopButtonVisible = false;
    	if(i == 1)
    		stopButtonVisible = true;
    	if(i == 2)
    		altStopButtonVisible = false;
    	if(i == 3)
    		altStopButtonVisible = true;
    }
    
    /**
     * Must run before any touch handling; until then controller is null and handleTouch would fail
     * on its first read.
     */
    public final void setTalkBox(TalkBox talkBox)
    {
        this.talkBox = talkBox;
        this.controller = talkBox.echoEngine;
    }

	public EchoEngine controller;
	public boolean enabled;
	
	// Whether the current touch event was consumed
	boolean touchHandled;
	
	/**
	 * Converts the raw touch point into content coordinates so it matches the translated drawing,
	 * then chooses one action; it marks the touch handled and returns true whatever it hit.
	 */
	public final boolean handleTouch(MotionEvent m)
	{
		touchHandled = true;

		float x = m.getX(); 
		float y = m.getY();
		
		x -= TalkBox.offsetX;
		y -= TalkBox.offsetY;

		{
			// In state 2 the left press fires for any tap, and a tap inside rightRect fires the
			// right press as well, in that order.
			if(controller.getState() == 2)
			{
				// In state 2 any tap triggers the left button action
				controller.pressLeftButton();
				
				if(rightRect.contains((int)x, (int)y))
					controller.pressRightButton();
			}
			else
			{
				// Outside state 2 the checks run in priority order, toggles before the press
				// squares, and only the first match acts; a switch flip is copied into
				// controlPanel so its drawing stays in step with the engine.
				if(DrawUtil.hitTest(x, y, toggleX, toggleY, toggleWidth, toggleHeight))
				{
					if(controller.leftSwitchOn)
						controller.leftSwitchOn = false;
					else
						controller.leftSwitchOn = true;
					controlPanel.leftSwitchOn = controller.leftSwitchOn;
					invalidate();
				}
				else if(DrawUtil.hitTest(x, y, toggle2X, toggle2Y, toggle2Width, toggle2Height))
				{
					if(controller.rightSwitchOn)
						controller.rightSwitchOn = false;
					else
						controller.rightSwitchOn = true;
							controlPanel.rightSwitchOn = controller.rightSwitchOn;

					invalidate();
				}
				else if(leftRect.contains((int)x, (int)y))
				{
					invalidate();
					controller.pressLeftButton();
				}
				else if(rightRect.contains((int)x, (int)y))
				{
					controller.pressRightButton();
				}

			}
		}
		return true;
	}
	
	/**
	 * Raising dragging lets onTouchEvent close the drag on lift even if no release callback
	 * arrives; the panel's answer is returned unchanged.
	 */
	public final boolean handleDrag(MotionEvent m, float percentX)
	{
		dragging = true;
		touchHandled = true;
		return controlPanel.onDrag(m, percentX);
	}
	
	public final SecondaryPanel getSecondaryView()
	{
		return secondaryView;
	}
	
	public final void handleBottomTap(MotionEvent m)
	{
		touchHandled = true;
		// Uses the raw y without subtracting offsetY, against a band of 100 unscaled pixels each
		// side of the content centre; with offsetY 0 and viewHeight 690, only 245 < y < 445
		// counts.
		if(m.getY() > TalkBox.offsetY + viewHeight/2 - 100 && m.getY() < TalkBox.offsetY + viewHeight/2 + 100)
		{
			// Centre taps are ignored in state 2, yet the touch is still marked handled.
			if(controller.getState() != 2)
			{
				talkBox.onCenterTap();
			}
		}
	}

	public final boolean handleDragRelease(MotionEvent m, float percentX)
	{
		dragging = false;
		touchHandled = true;
		return controlPanel.onDragEnd(m, percentX);
	}

	public final BackgroundLayer getBackgroundLayer()
	{
		return backgroundLayer;
	}
	
	public final EchoLayer getEchoLayer()
	{
		return echoLayer;
	}
	
	public final OverlayLayer getOverlayLayer()
	{
		return overlayLayer;
	}
	
	public final void saveState()
	{
		// Kept in a static TalkBox field so it outlives this view.
		TalkBox.panelState = controlPanel.saveState();
	}

	public final void pausePanel()
	{
		controlPanel.pause();
	}
	
	public final void resumePanel()
	{
		controlPanel.resume();
	}
	
	/**
	 * Marks the move as consumed while still returning false to its caller; onTouchEvent reports
	 * the flag, not this value.
	 */
	public final boolean onMoveHandled()
	{
		touchHandled = true;
		return false;
	}

	/**
	 * Down, up and cancel leave the flag cleared; onTouchEvent still claims a down on its own.
	 */
	public final boolean onDownIgnored()
	{
		touchHandled = false;

		return false;
	}
	public final boolean onUpIgnored()
	{
		touchHandled =  false;

		return false;
	}
	public final boolean onCancelIgnored()
	{
		touchHandled = false;

		return false;
	}

	@Override
    public void onWindowFocusChanged (boolean hasWindowFocus){
    }
    
	/**
	 * Paints back to front, so later calls cover earlier ones and the control panel ends on top.
	 */
	@Override
    public void onDraw(Canvas canvas) {
		
		// Drawn in screen coordinates before the translation; everything after is offset to match
		// the point shift in handleTouch.
		topBarDrawable.draw(canvas);
		
		canvas.translate(TalkBox.offsetX, TalkBox.offsetY);
		
		backDrawable1.draw(canvas);
		backgroundLayer.draw(canvas);
		
		cableDrawable.draw(canvas);
		backDrawable.draw(canvas);
		
		speakerDrawable.draw(canvas);

		
        echoLayer.draw(canvas);
        overlayLayer.draw(canvas);
		primaryView.draw(canvas);
		secondaryView.draw(canvas);

		// Stop buttons
	    if (stopButtonVisible) {
	        stopButtonDrawable.draw(canvas);
	    }
	    
	    if (altStopButtonVisible) {
	        altStopButtonDrawable.draw(canvas);
	    }
		
		// Control panel
		controlPanel.draw(canvas);

    } //END ONDRAW
	
    // Is called if a button is pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The menu key is kept from the parent, and every key is reported as handled.
    	if(keyCode != KeyEvent.KEYCODE_MENU)
    	{
    		super.onKeyDown(keyCode, event);
    	}
    	
    	return true;
    }
		
    
    // Is called if a button is raised
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	super.onKeyUp(keyCode, event);

    	return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
	public boolean onTouchEvent( MotionEvent m )
	{
		touchHandled = false;
    	if( gestureDetector != null )			// Make sure gesture detector has been initialized first
    	{
    		gestureDetector.onTouchEvent( m );		// If we have a gesture detector pass events to it ( only if it has been initialized )
    		// A lift during a drag ends it here directly, clearing dragging so the next gesture
    		// starts fresh.
    		if(m.getAction() == MotionEvent.ACTION_UP && dragging)
    		{
    			// Finish the drag once the finger is lifted
    			controlPanel.endDrag();
    			dragging = false;
    		}
            
            // Report whether a handler consumed the event. A down is always taken, or the window
            // would hand the rest of the gesture to another view.
            return touchHandled || m.getAction() == MotionEvent.ACTION_DOWN;
    	}
    	// Without a detector every event is claimed.
    	return true;
	}
}
