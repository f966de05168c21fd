package app.bookclub2;

import app.audio.VoicePlayer;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayStateListener;

/**
 * Tracks which row owns the visible audio bubble through the adapter's playingPosition.
 */
final class AudioBubbleListener implements AudioPlayStateListener {
    final VoicePlayer playerCallback;
    final BookClubAdapter controller;
    final int position;

    AudioBubbleListener(BookClubAdapter a, VoicePlayer b, int c) {
        controller = a;
        playerCallback = b;
        position = c;
    }

     @Override
     public final void onBubbleClick(AudioPlayBubble bd) {
         // Stops all playback when the bubble is tapped.
         this.playerCallback.stopAll();
     }

     @Override
     public final void onBubbleDismiss() {
         // -1 means no row is playing.
         controller.playingPosition = -1;
     }

     @Override
     public final void onBubbleShow() {
         (controller).playingPosition = this.position;
     }
}
