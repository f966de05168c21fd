package com.lorvolin.mprepubreader.widgets.nomal;

/**
 * Controller interface for playback.
 */
public interface PlaybackControl {
    /**
     * Stops the playback entirely.
     */
    void stopPlay();

    /**
     * Pauses the playback.
     */
    void pausePlay();
}
