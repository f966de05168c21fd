/*
 * A TextView timer that counts seconds from a base time. start records the base from the
 * elapsed-realtime clock and queues message 2 on its handler one second later. stop clears the
 * running flag and removes that message. Subclasses replace updateText and register the tick
 * listener that dispatchChronometerTick calls.
 */
package com.lorvolin.mprepubreader.ttsvoice.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A Chronometer that subclasses can drive: it ticks once a second while running (ChronometerHandler)
 * and shows the time elapsed since start; Anticlockwise counts down instead.
 */
public class MyChronometer extends TextView {

    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }

    boolean mRunning;
    private long mBase;
    private OnChronometerTickListener mOnChronometerTickListener;
    private final Handler mHandler = new ChronometerHandler(this);

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase = SystemClock.elapsedRealtime();
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    public void start() {
        // The base is reset on every start, even while running, so a restart counts from zero
        // again.
        mBase = SystemClock.elapsedRealtime();
        // The flag keeps a second start from queuing a second message.
        if (!mRunning) {
            mRunning = true;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 1000L);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeMessages(2);
    }

    void updateText(long now) {
        // Elapsed milliseconds become whole seconds: 65000 ms since the base gives 65, shown as
        // "01:05".
        setText(DateUtils.formatElapsedTime((now - mBase) / 1000));
    }

    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }
}
