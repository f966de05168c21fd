/*
 * Click handler for VideoPlayerActivity: mode 0 releases the player and closes, mode 1 replays
 * from the start, and any other mode opens ReaderIsliActivity for the note attached to the video.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

final class VideoPlayerClickListener implements View.OnClickListener {
    final VideoPlayerActivity activity;
    public final int mode;

    public VideoPlayerClickListener(VideoPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The null check lets the back action close the screen even when no player exists.
                if (activity.player != null) {
                    activity.player.release();
                }
                activity.finish();
                break;
            case 1:
                // Seeking to 0 before resuming restarts playback from the beginning. The
                // controller's pause/play button is refreshed afterwards so it matches the resumed
                // state.
                activity.seekTo(0);
                activity.resumePlayback();
                activity.controllerView.updatePausePlay();
                break;
            default:
                // A fresh NoteMarkEntity gets noteSrcType "ISLI" plus the ISLI id, code, text and
                // editor name, text and url from noteMark. No other fields of noteMark are copied.
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = activity.noteMark.isliId;
                noteMarkEntity.isliCode = activity.noteMark.isliCode;
                noteMarkEntity.text = activity.noteMark.text;
                noteMarkEntity.isliEditorName = activity.noteMark.isliEditorName;
                noteMarkEntity.isliEditorText = activity.noteMark.isliEditorText;
                noteMarkEntity.isliEditorUrl = activity.noteMark.isliEditorUrl;
                Intent intent = new Intent(activity, ReaderIsliActivity.class);
                intent.putExtra("bookinfo", activity.license);
                // The cast picks the Parcelable overload of putExtra, so the note is passed as a
                // Parcelable under "noteMark", next to the license under "bookinfo".
                intent.putExtra("noteMark", (Parcelable) noteMarkEntity);
                activity.startActivity(intent);
                break;
        }
    }
}
