/*
 * Click handler for a note's picture on the content detail screen. Action 0 opens a large-image
 * viewer given the image's current position and size on screen, and any other action opens the GIF
 * player for the note's media path.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;

final class NoteImageClickListener implements View.OnClickListener {
    public final int action;
    final ContentDetailActivity activity;
    final NotesEntity note;

    public NoteImageClickListener(ContentDetailActivity contentDetailActivity, NotesEntity notesEntity, int action) {
        this.action = action;
        this.activity = contentDetailActivity;
        this.note = notesEntity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The zoom entity and the location array are created on the first click and reused
                // after that, so each click overwrites the same objects before they are sent.
                if (activity.zoomImageEntity == null) {
                    activity.zoomImageEntity = new ZoomImageEntity();
                }
                if (activity.imageLocation == null) {
                    activity.imageLocation = new int[2];
                }
                Intent intent = new Intent(activity.context, ViewSingleLargeImageActivity.class);
                // getLocationOnScreen fills the two-element array with x at index 0 and y at index
                // 1, so an image drawn at (40, 300) gives LocationX 40 and LocationY 300.
                activity.notePicImg.getLocationOnScreen(activity.imageLocation);
                activity.zoomImageEntity.LocationX = activity.imageLocation[0];
                activity.zoomImageEntity.LocationY = activity.imageLocation[1];
                activity.zoomImageEntity.ViewWidth = activity.notePicImg.getWidth();
                activity.zoomImageEntity.ViewHeight = activity.notePicImg.getHeight();
                activity.zoomImageEntity.urlPath = note.note_media_path;
                activity.zoomImageEntity.isMainThread = false;
                intent.putExtra("mZoomImageEntity", activity.zoomImageEntity);
                activity.context.startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                activity.context.overridePendingTransition(0, 0);
                return;
            default:
                try {
                    Intent intent2 = new Intent(activity.context, PlayGifImgActivity.class);
                    intent2.putExtra("url", note.note_media_path);
                    activity.context.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
