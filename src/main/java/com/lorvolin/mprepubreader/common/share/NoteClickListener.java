/*
 * Click handler for a shared note's media, attached by ShareActivity.showNoteShare: type 0 opens
 * the note image in a large image viewer activity, and any other type toggles voice playback in
 * the activity's audio bubble. For the image case it fills the activity's shared zoom entity with
 * the image view's screen position, size and media path, then passes that entity as an intent
 * extra.
 */
package com.lorvolin.mprepubreader.common.share;

import android.content.Intent;
import android.view.View;

import app.audio.VoicePlayer;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

final class NoteClickListener implements View.OnClickListener {

	// 0: 查看大图, 其他: 播放语音
	public final int type;

	final ShareActivity activity;
	final NotesEntity entity;

	public NoteClickListener(ShareActivity activity, NotesEntity entity,
			int type) {
		this.type = type;
		this.activity = activity;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		switch (type) {
		case 0:
			Intent intent = new Intent(activity, ViewSingleLargeImageActivity.class);
			// location is filled in place with x at index 0 and y at index 1, so zoomEntity and
			// location must exist before a click, which setListener ensures.
			activity.noteImageView.getLocationOnScreen(activity.location);
			activity.zoomEntity.LocationX = activity.location[0];
			activity.zoomEntity.LocationY = activity.location[1];
			activity.zoomEntity.ViewWidth = activity.noteImageView.getWidth();
			activity.zoomEntity.ViewHeight = activity.noteImageView.getHeight();
			activity.zoomEntity.urlPath = entity.note_media_path;
			intent.putExtra("mZoomImageEntity", activity.zoomEntity);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);// 过渡动画
			break;

		default:
			VoicePlayer.getInstance().togglePlay(activity.spack, entity.note_media_path, 3);
			break;
		}
	}
}
