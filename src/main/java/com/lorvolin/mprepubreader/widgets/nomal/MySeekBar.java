/*
 * A SeekBar that ignores touch input.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar
{

	public MySeekBar(Context context, AttributeSet attrs)
	{
		// Passes the platform seekBarStyle so it is styled like a standard SeekBar.
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	
	@Override  
    public final boolean onTouchEvent(MotionEvent event)   
	{  
        // Returning false declines every touch, so the thumb never moves under a finger and the
        // event goes back to the parent.
        return false;
    } 
	

}
