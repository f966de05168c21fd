package com.lorvolin.mprepubreader.ttsvoice.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.lorvolin.mprepubreader.ttsvoice.interfaces.OnTimeCompleteListener;

/**
 * Countdown label of the read-aloud sleep timer: shows the time left (mm:ss) and tells its
 * listener once when it reaches zero.
 */
public class Anticlockwise extends MyChronometer {
    long mNextTime;
    OnTimeCompleteListener mListener;

    public Anticlockwise(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChronometerTickListener(new AnticlockwiseTickListener(this));
    }

    /** Sets the time left in seconds; minutes is the timer's nominal length. */
    public void initTime(long seconds, int minutes) {
        stop();
        mNextTime = seconds;
        updateTimeText();
    }

    public void reStart() {
        stop();
        start();
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        mListener = listener;
    }

    @Override
    void updateText(long now) {
        // The tick listener counts down and shows the time left instead of the time elapsed.
    }

    void updateTimeText() {
        setText(DateUtils.formatElapsedTime(mNextTime));
    }
}
