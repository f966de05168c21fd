/*
 * Click listener that plays the recorded audio file at audioPath through the VoicePlayer, passing
 * the activity's audioPlayBubble as the view that shows playback.
 */
package com.lorvolin.mprepubreader.note;

import android.view.View;

import app.audio.VoicePlayer;

final class BubbleClickListener implements View.OnClickListener {
    final VoicePlayer player;
    final String audioPath;
    final AddNoteActivity activity;

    BubbleClickListener(AddNoteActivity addNoteActivity, VoicePlayer voicePlayer, String audioPath) {
        this.activity = addNoteActivity;
        this.player = voicePlayer;
        this.audioPath = audioPath;
    }

    public final void onClick(View view) {
        this.player.playLocalFile(this.activity.audioPlayBubble, this.audioPath);
    }
}
