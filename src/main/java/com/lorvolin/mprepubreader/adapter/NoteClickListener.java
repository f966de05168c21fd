/*
 * Handles clicks inside a NoteListAdapter2 row, with type choosing among a GIF viewer, a
 * multi-image browser, a video player, a user profile or the reply list for one note. Each branch
 * starts an activity on the adapter's activity. Each branch reads the fixed note, and the image
 * and profile branches also read the adapter's notes list and userId. Only case 0 catches
 * exceptions; in the other branches a failure in startActivity reaches the caller of onClick.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.activity.MutilPicBrowseActivity;
import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.activity.ReplayNoteListActivity;
import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

final class NoteClickListener implements View.OnClickListener {
    public final int type;
    final NotesEntity note;
    final NoteListAdapter2 adapter;

    public NoteClickListener(NoteListAdapter2 adapter, NotesEntity note, int type) {
        this.type = type;
        this.adapter = adapter;
        this.note = note;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (this.type) {
            // Both the try and the catch return, so a failed launch never falls through into case
            // 1.
            case 0:
                try {
                    intent = new Intent(this.adapter.activity, PlayGifImgActivity.class);
                    intent.putExtra("url", this.note.note_media_path);
                    this.adapter.activity.startActivity(intent);
                    this.adapter.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                Intent browseIntent = new Intent(this.adapter.activity, MutilPicBrowseActivity.class);
                List notes = this.adapter.notes;
                // Collects the media paths of every note whose note_type is "2", in list order, so
                // the browser pages through only the adapter's image notes.
                ArrayList imageUrls = new ArrayList();

                for (int i = 0; i < notes.size(); ++i) {
                    NotesEntity item = (NotesEntity) notes.get(i);
                    if ("2".equals(item.note_type)) {
                        imageUrls.add(item.note_media_path);
                    }
                }

                browseIntent.putExtra("urls", imageUrls);
                String currentPath = this.note.note_media_path;
                // Picks the first entry equal to the clicked note's path, or 0 when none matches.
                // For example, urls [a, b, c] with path b gives position 1, and path d gives 0.
                int selected = 0;

                while (true) {
                    if (selected >= imageUrls.size()) {
                        selected = 0;
                        break;
                    }

                    String url = (String) imageUrls.get(selected);
                    if (url.equals(currentPath)) {
                        break;
                    }

                    ++selected;
                }

                browseIntent.putExtra("position", selected);
                this.adapter.activity.startActivity(browseIntent);
                return;
            case 2:
                intent = new Intent(this.adapter.activity, VideoPlayerActivity.class);
                // Prefers m3u8_path, an HLS playlist, when it is non-empty, and otherwise plays
                // the raw media path.
                if (!TextUtils.isEmpty(this.note.m3u8_path)) {
                    intent.putExtra("video", this.note.m3u8_path);
                } else {
                    intent.putExtra("video", this.note.note_media_path);
                }

                this.adapter.activity.startActivity(intent);
                this.adapter.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 3:
                // Uses the same own-profile check as elsewhere, but against the adapter's userId;
                // note.user_id must be non-null.
                if (this.note.user_id.equals(this.adapter.userId)) {
                    intent = new Intent(this.adapter.activity, UserInfoActivity.class);
                } else {
                    intent = new Intent(this.adapter.activity, ContactInfoActivity.class);
                    intent.putExtra("userId", this.note.user_id);
                }

                this.adapter.activity.startActivity(intent);
                return;
            default:
                // Every type other than 0 to 3 opens the reply list. The whole note is passed as a
                // Serializable, num carries replay_number, and neightmode is always false.
                intent = new Intent(this.adapter.activity, ReplayNoteListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("num", this.note.replay_number);
                bundle.putSerializable("note", this.note);
                bundle.putBoolean("neightmode", false);
                intent.putExtras(bundle);
                this.adapter.activity.startActivity(intent);
        }
    }
}
