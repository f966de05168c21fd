package com.lorvolin.mprepubreader.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class EnterKeyListener
    implements android.widget.TextView.OnEditorActionListener
{
	/**
	 * Both modes behave the same.
	 */
	public final int mode;
	
	
   public EnterKeyListener(int mode)
	{
		this.mode = mode;
	}

    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
    	// keyevent is null when the action comes from the soft keyboard's action button
    	switch (mode) {
		default:
			// Returning true only for a hardware Enter key consumes it; soft-keyboard actions
			// return false and get default handling.
			return keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		case 0:
	        return keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}
    	
    }
}
