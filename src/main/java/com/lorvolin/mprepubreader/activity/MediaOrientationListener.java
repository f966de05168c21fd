/*
 * Watches device tilt during media playback and unlocks rotation once the device turns more than
 * 30 degrees from a baseline reading. MediaPlayerHandler mode 0 resets baseOrientation and
 * re-enables this listener, and the listener disables itself after unlocking.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * baseOrientation -2 means no baseline angle yet, and the first reading becomes the baseline.
 */
final class MediaOrientationListener extends OrientationEventListener {
    final MediaPlayerActivity activity;
    MediaOrientationListener(MediaPlayerActivity mediaplayeractivity,Context context) {
        super(context);
        activity=mediaplayeractivity;
    }
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        if(activity.baseOrientation == -2) {
            activity.baseOrientation = orientation;
        }
        // The difference is folded into 0..180 so that wrap-around counts as a small turn.
        // Baseline 350 and reading 10 give 340, folded to 20, which stays locked. Baseline 0 and
        // reading 40 give 40, which unlocks.
        int turn = Math.abs(activity.baseOrientation - orientation);
        turn = 360 - turn <= 180 ? 360 - turn : turn;
        if (turn > 30) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // Disabling stops further readings, so the sensor orientation is requested only once
            // per enable.
            disable();
        }
        Log.e("devuser","----------startListener-------------");
    }
}
