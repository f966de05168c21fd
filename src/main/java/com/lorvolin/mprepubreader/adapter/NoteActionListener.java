/*
 * Handles a click on one note by picking a screen from a fixed action code. The codes are 0 video,
 * 1 author profile or publisher store, 2 move to top, 3 GIF, 4 picture gallery, 5 web page and 6
 * 3D model; any other code opens the text player. The adapter supplies the launching activity, the
 * current user id and the full item list. The entity supplies the paths and ids put into each
 * Intent.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.activity.MutilPicBrowseActivity;
import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.activity.TextPlayerActivity;
import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import app.audio.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

final class NoteActionListener implements View.OnClickListener {
    public final int action;
    final NoteListAdapter4 adapter;
    final NotesEntity entity;

    /**
     * Each view gets its own listener; the action, adapter and entity are captured once here and
     * never change afterwards.
     */
    public NoteActionListener(NoteListAdapter4 adapter, NotesEntity entity, int action) {
        this.action = action;
        this.adapter = adapter;
        this.entity = entity;
    }


    @Override
    public final void onClick(View view) {
        int action = this.action;
        NotesEntity entity = this.entity;
        NoteListAdapter4 adapter = this.adapter;
        switch (action) {
            case 0:
                Intent videoIntent = new Intent(adapter.activity, VideoPlayerActivity.class);
                // The HLS path wins when it is present. When m3u8_path is null or empty,
                // note_media_path goes under the same video extra, so the player reads one key
                // either way.
                if (!TextUtils.isEmpty(entity.m3u8_path)) {
                    videoIntent.putExtra("video", entity.m3u8_path);
                } else {
                    videoIntent.putExtra("video", entity.note_media_path);
                }

                adapter.activity.startActivity(videoIntent);
                // The fade in and fade out replace the default transition; this call comes right
                // after startActivity so that it applies to this launch.
                adapter.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case 1:
                Intent userIntent;
                // Local notes, with is_remote "0", open the user's own profile when the author id
                // equals the adapter's current user id. Otherwise they open a contact page for
                // that id.
                if (entity.is_remote.equals("0")) {
                    if (entity.user_id.equals(adapter.userId)) {
                        userIntent = new Intent(adapter.activity, UserInfoActivity.class);
                    } else {
                        userIntent = new Intent(adapter.activity, ContactInfoActivity.class);
                        userIntent.putExtra("userId", entity.user_id);
                    }

                    adapter.activity.startActivity(userIntent);
                    return;
                }

                // Remote notes, with is_remote "1", build a CPEntity from the author fields and
                // pass it to the store screen. Any other is_remote value makes the click do
                // nothing.
                if (entity.is_remote.equals("1")) {
                    CPEntity cp = new CPEntity();
                    cp.ownerId = entity.user_id;
                    cp.ownerImage = entity.user_logo_url;
                    cp.ownerName = entity.userName;
                    Intent cpIntent = new Intent(adapter.activity, PublishStoreActivity.class);
                    cpIntent.putExtra("cp", cp);
                    adapter.activity.startActivity(cpIntent);
                }
                return;
            case 2:
                // Voice playback on the shared VoicePlayer stops before the adapter reorders its
                // items by this note's versionCode.
                VoicePlayer.getInstance().stopAll();
                adapter.moveToTop(entity.versionCode);
                return;
            case 3:
                // If creating or starting the GIF screen fails, the error is printed and
                // swallowed, and the click ends with no screen shown.
                try {
                    Intent gifIntent = new Intent(adapter.activity, PlayGifImgActivity.class);
                    gifIntent.putExtra("url", entity.note_media_path);
                    adapter.activity.startActivity(gifIntent);
                    adapter.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case 4:
                Intent intent = new Intent(adapter.activity, MutilPicBrowseActivity.class);
                // The gallery list is rebuilt on every click from each adapter item whose
                // note_type is "2", kept in list order.
                List activitynotes = adapter.items;

                ArrayList notePics = new ArrayList();
                for (int i = 0; i < activitynotes.size(); i++) {
                    NotesEntity notesEntity = (NotesEntity) activitynotes.get(i);
                    if ("2".equals(notesEntity.note_type)) {
                        notePics.add(notesEntity.note_media_path);
                    }
                }
                intent.putExtra("urls", notePics);

                // The start index is the first path equal to the clicked one, falling back to 0.
                // Example: types [2, 1, 2] with paths a, t, b; clicking b gives urls [a, b] and
                // position 1. Duplicate paths always resolve to the earliest copy.
                String url = entity.note_media_path;
                int index = 0;
                for (int i = 0; i < notePics.size(); i++) {
                    String picPath = (String) notePics.get(i);
                    if (picPath.equals(url)) {
                        index = i;
                        break;
                    }
                }

                intent.putExtra("position", index);
                adapter.activity.startActivity(intent);
                return;
            case 5:
                Intent webViewIntent = new Intent(adapter.activity, WebViewBrowseActivity.class);
                webViewIntent.putExtra("url", entity.h5_url);
                adapter.activity.startActivity(webViewIntent);
                return;
            case 6:
                Intent modelIntent = new Intent(adapter.activity, ModelActivity.class);
                // The model screen and the text player get the same pair of extras: from set to 4,
                // and the media path under url_path.
                modelIntent.putExtra("from", 4);
                modelIntent.putExtra("url_path", entity.note_media_path);
                adapter.activity.startActivity(modelIntent);
                return;
            // Any action outside 0 to 6 lands here.
            default:
                Intent txtIntent = new Intent(adapter.activity, TextPlayerActivity.class);
                txtIntent.putExtra("from", 4);
                txtIntent.putExtra("url_path", entity.note_media_path);
                adapter.activity.startActivity(txtIntent);
        }
    }

}
