/*
 * Bubble listener whose only action is to ask the VoicePlayer to stop the changed bubble; the
 * start and stop callbacks do nothing.
 */
package com.lorvolin.mprepubreader.note;

import app.audio.VoicePlayer;

import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class BubbleListener implements AudioBubbleListener {
    final VoicePlayer player;

    BubbleListener(VoicePlayer voicePlayer) {
        this.player = voicePlayer;
    }

    public final void onBubbleChanged(AudioPlayBubble audioPlayBubble) {
        this.player.stopBubble(audioPlayBubble);
    }

    public final void onStart() {
    }

    public final void onStop() {
    }
}
