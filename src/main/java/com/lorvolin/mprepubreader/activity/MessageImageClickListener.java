package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;

final class MessageImageClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;
    final NotesEntity entity;
    public final int action;

    public MessageImageClickListener(MessageDetailActivity messageDetailActivity, NotesEntity notesEntity, int i) {
        this.action = i;
        this.activity = messageDetailActivity;
        this.entity = notesEntity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        NoteBaseEntity noteBaseEntity = this.entity;
        MessageDetailActivity messageDetailActivity = this.activity;
        switch (i) {
            case 0:
                // The entity and location array are created lazily once, then reused on every tap.
                if (messageDetailActivity.zoomImage == null) {
                    messageDetailActivity.zoomImage = new ZoomImageEntity();
                }
                if (messageDetailActivity.windowLocation == null) {
                    messageDetailActivity.windowLocation = new int[2];
                }
                Intent intent = new Intent(messageDetailActivity.context, ViewSingleLargeImageActivity.class);
                // The on-screen position and size of the thumbnail are passed along so the
                // large-image screen can start from the same rectangle.
                messageDetailActivity.notePicImg.getLocationOnScreen(messageDetailActivity.windowLocation);
                messageDetailActivity.zoomImage.LocationX = messageDetailActivity.windowLocation[0];
                messageDetailActivity.zoomImage.LocationY = messageDetailActivity.windowLocation[1];
                messageDetailActivity.zoomImage.ViewWidth = messageDetailActivity.notePicImg.getWidth();
                messageDetailActivity.zoomImage.ViewHeight = messageDetailActivity.notePicImg.getHeight();
                messageDetailActivity.zoomImage.urlPath = noteBaseEntity.note_media_path;
                intent.putExtra("mZoomImageEntity", messageDetailActivity.zoomImage);
                messageDetailActivity.context.startActivity(intent);
                // Zero animations keep the system transition from running over the zoom effect.
                messageDetailActivity.context.overridePendingTransition(0, 0);
                return;
            default:
                try {
                    Intent intent2 = new Intent(messageDetailActivity.context, PlayGifImgActivity.class);
                    intent2.putExtra("url", noteBaseEntity.note_media_path);
                    messageDetailActivity.context.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
