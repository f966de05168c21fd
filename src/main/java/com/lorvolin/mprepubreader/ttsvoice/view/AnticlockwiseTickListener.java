/*
 * Counts an Anticlockwise down by one on each chronometer tick, which ChronometerHandler
 * dispatches once a second, and refreshes its text each time.
 */
package com.lorvolin.mprepubreader.ttsvoice.view;

final class AnticlockwiseTickListener implements MyChronometer.OnChronometerTickListener {
    private final Anticlockwise clock;

    AnticlockwiseTickListener(Anticlockwise anticlockwise) {
        this.clock = anticlockwise;
    }

    @Override
    public final void onChronometerTick(MyChronometer myChronometer) {
        if (clock.mNextTime <= 0) {
            // Only an exact zero stops the clock and notifies mListener; a negative value is just
            // clamped to zero.
            if (clock.mNextTime == 0) {
                clock.stop();
                if (clock.mListener != null) {
                    clock.mListener.onTimeComplete();
                }
            }
            clock.mNextTime = 0L;
            clock.updateTimeText();
            return;
        }
        clock.mNextTime--;
        clock.updateTimeText();
    }
}
