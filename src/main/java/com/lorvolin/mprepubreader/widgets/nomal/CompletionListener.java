package com.lorvolin.mprepubreader.widgets.nomal;

/**
 * Event listener interface for 'complete' events.
 */
public interface CompletionListener {
    /**
     * Called when playback is complete.
     */
    void complete();
}
