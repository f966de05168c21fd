package com.lorvolin.epubreader.view;

/**
 * Modes and states of the voice-note player (media.player.AudioPlayer). AudioPlayer switches on
 * their ordinals, so the order below is part of the contract.
 */
public final class IMVoicePlayerManager {

    /** NONE: idle; PLAY: playing voice; RECORD: recording, which blocks playback. */
    public enum MODE {
        NONE, PLAY, RECORD
    }

    /** MEDIA_STOPPED reuses the player for the next source; MEDIA_STARTING waits for prepare. */
    public enum STATE {
        MEDIA_NONE, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_PREPARED, MEDIA_STOPPED, MEDIA_STARTING
    }

    private IMVoicePlayerManager() {
    }
}
