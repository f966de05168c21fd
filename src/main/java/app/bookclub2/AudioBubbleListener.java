/*
 * Connects an AudioPlayBubble's events to the adapter. Starting playback stores this row's
 * position as playingPosition, stopping resets it to -1, and a bubble change calls
 * VoicePlayer.stopAll.
 */
package app.bookclub2;

import app.audio.VoicePlayer;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class AudioBubbleListener implements com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener {
    final VoicePlayer playerCallback;
    final BookClubAdapter controller;
    final int position;

    AudioBubbleListener(BookClubAdapter controller, VoicePlayer playerCallback, int position) {
        this.controller = controller;
        this.playerCallback = playerCallback;
        this.position = position;
    }

     @Override
     public final void onBubbleChanged(AudioPlayBubble bd) {
         // Stops every player, not just one track, so no earlier track keeps playing.
         this.playerCallback.stopAll();
     }

     @Override
     public final void onStop() {
         controller.playingPosition = -1;
     }

     @Override
     public final void onStart() {
         (controller).playingPosition = this.position;
     }
}
