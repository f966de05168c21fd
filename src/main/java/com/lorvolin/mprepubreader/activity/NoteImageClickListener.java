package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;

/**
 * Action 0 opens the note image full-size and zooms from the thumbnail's position; other actions
 * play it as a GIF.
 */
final class NoteImageClickListener implements View.OnClickListener {
    public final int action;
    final ContentDetailActivity activity;
    final NotesEntity note;

    public NoteImageClickListener(ContentDetailActivity contentDetailActivity, NotesEntity notesEntity, int i) {
        this.action = i;
        this.activity = contentDetailActivity;
        this.note = notesEntity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        NoteBaseEntity notesEntity = this.note;
        ContentDetailActivity contentDetailActivity = this.activity;
        switch (i) {
            case 0:
                // The zoom entity and location array are made on first use and reused after that.
                if (contentDetailActivity.zoomImageEntity == null) {
                    contentDetailActivity.zoomImageEntity = new ZoomImageEntity();
                }
                if (contentDetailActivity.imageLocation == null) {
                    contentDetailActivity.imageLocation = new int[2];
                }
                Intent intent = new Intent(contentDetailActivity.context, ViewSingleLargeImageActivity.class);
                contentDetailActivity.notePicImg.getLocationOnScreen(contentDetailActivity.imageLocation);
                contentDetailActivity.zoomImageEntity.LocationX = contentDetailActivity.imageLocation[0];
                contentDetailActivity.zoomImageEntity.LocationY = contentDetailActivity.imageLocation[1];
                contentDetailActivity.zoomImageEntity.ViewWidth = contentDetailActivity.notePicImg.getWidth();
                contentDetailActivity.zoomImageEntity.ViewHeight = contentDetailActivity.notePicImg.getHeight();
                contentDetailActivity.zoomImageEntity.urlPath = notesEntity.note_media_path;
                contentDetailActivity.zoomImageEntity.isMainThread = false;
                intent.putExtra("mZoomImageEntity", contentDetailActivity.zoomImageEntity);
                contentDetailActivity.context.startActivity(intent);
                // Turns off the transition animation so the zoom starts from where the thumbnail
                // is.
                contentDetailActivity.context.overridePendingTransition(0, 0);
                return;
            default:
                try {
                    Intent intent2 = new Intent(contentDetailActivity.context, PlayGifImgActivity.class);
                    intent2.putExtra("url", notesEntity.note_media_path);
                    contentDetailActivity.context.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
