/*
 * Runs MyChronometer's tick loop: on each message, while mRunning is true, it updates the text
 * from elapsedRealtime, dispatches a tick and posts message 2 again one second later. Clearing
 * mRunning therefore ends the loop at the next message.
 */
package com.lorvolin.mprepubreader.ttsvoice.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class ChronometerHandler extends Handler {
    private final MyChronometer chronometer;

    ChronometerHandler(MyChronometer myChronometer) {
        this.chronometer = myChronometer;
    }

    @Override
    public final void handleMessage(Message message) {
        if (chronometer.mRunning) {
            chronometer.updateText(SystemClock.elapsedRealtime());
            chronometer.dispatchChronometerTick();
            sendMessageDelayed(Message.obtain(this, 2), 1000L);
        }
    }
}
