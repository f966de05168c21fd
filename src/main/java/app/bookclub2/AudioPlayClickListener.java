/*
 * On click, starts or stops a note's audio by giving VoicePlayer.togglePlay the row's bubble, the
 * note's media path and the row position.
 */
package app.bookclub2;

import android.view.View;

import app.audio.VoicePlayer;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

final class AudioPlayClickListener implements View.OnClickListener {
    final NoteViewHolder holder;
    final BookClubEntity bookClub;
    final VoicePlayer player;
    final BookClubAdapter controller;
    final int position;

    AudioPlayClickListener(BookClubAdapter controller, int position, VoicePlayer player, NoteViewHolder holder, BookClubEntity bookClub) {
        this.controller = controller;
        this.position = position;
        this.player = player;
        this.holder = holder;
        this.bookClub = bookClub;
    }

     @Override
     public final void onClick(View view) {
         // Set on every click, whether togglePlay starts or stops the audio;
         // AudioBubbleListener.onStop is where it returns to -1.
         this.controller.playingPosition = this.position;
         this.player.togglePlay(holder.audioBubble, bookClub.note.note_media_path, this.position);
     }
}
