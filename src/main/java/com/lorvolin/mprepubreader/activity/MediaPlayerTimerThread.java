package com.lorvolin.mprepubreader.activity;

import android.view.View;

/**
 * Runs one of three background loops picked by mode: 0 counts auto-play idle seconds, 1 counts
 * control-panel idle seconds, any other value polls while the activity runs.
 */
final class MediaPlayerTimerThread extends Thread {
    final MediaPlayerActivity activity;
    public final int mode;

    public MediaPlayerTimerThread(final MediaPlayerActivity mediaPlayerActivity, final int mode) {
        super();
        this.mode = mode;
        this.activity = mediaPlayerActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // counts seconds until the limit is reached, then notifies the handler
                while (activity.autoPlay) {
                    // The counter rises before the sleep, so with a timeoutSeconds of 3 the handler
                    // gets message 13 about three seconds after the loop starts.
                    ++activity.idleCounter;
                    try {
                        Thread.sleep(1000L);
                    } catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if (activity.idleCounter >= activity.timeoutSeconds) {
                        // Clearing autoPlay ends the loop, so message 13 is sent once per run of
                        // this thread.
                        activity.autoPlay = false;
                        activity.messageHandler.sendEmptyMessage(13);
                    }
                }
                return;
            }
            case 1: {
                // asks the handler to hide the controls after four idle seconds
                while (!activity.controlsHidden) {
                    // If the controls are already gone, the tick count resets and the loop exits
                    // at once without sending MSG_OPTIONS_SHOW_DELAY.
                    if (activity.upperLayout.getVisibility() == View.GONE) {
                        activity.controlTicks = 0;
                        activity.enterPortraitMode();
                        return;
                    }
                    ++activity.controlTicks;
                    try {
                        Thread.sleep(1000L);
                    } catch (final InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                    // MSG_OPTIONS_SHOW_DELAY is held back while the user is seeking, and is sent again
                    // every second once four ticks have passed, until controlsHidden turns true.
                    if (activity.controlTicks < 4 || activity.seeking) {
                        continue;
                    }
                    activity.messageHandler.sendEmptyMessage(MediaPlayerActivity.MSG_OPTIONS_SHOW_DELAY);
                }
                return;
            }
            default: {
                // polls every 200 ms until the activity stops
                while (!activity.activityStopped) {
                    // Message 5 repeats every 200 ms for as long as userPaused stays true, so the
                    // handler must tolerate repeats.
                    if (activity.userPaused) {
                        activity.messageHandler.sendEmptyMessage(5);
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (final InterruptedException ex3) {
                        ex3.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
