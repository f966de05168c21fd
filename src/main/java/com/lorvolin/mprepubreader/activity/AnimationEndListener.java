/*
 * Removes a layout of the media player activity from view when its animation finishes.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener extends EmptyAnimationListener
{
	public final int mode;
    final MediaPlayerActivity activity;

    public AnimationEndListener(MediaPlayerActivity activity, int mode)
    {
    	this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
    	// Mode 0 hides the upper layout; any other value hides the bottom one.
    	switch (mode) {
		default:
			activity.bottomLayout.setVisibility(View.GONE);
			break;
		case 0:
			activity.upperLayout.setVisibility(View.GONE);
			break;
		}
        
    }
}
