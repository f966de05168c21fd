/*
 * Opens a note's media from the message detail screen. Action 0 shows the picture in
 * ViewSingleLargeImageActivity, packing the on-screen position and size of notePicImg and the
 * media path into a ZoomImageEntity extra. Any other action passes the media path to
 * PlayGifImgActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;

final class MessageImageClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;
    final NotesEntity entity;
    public final int action;

    public MessageImageClickListener(MessageDetailActivity messageDetailActivity, NotesEntity notesEntity, int action) {
        this.action = action;
        this.activity = messageDetailActivity;
        this.entity = notesEntity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The ZoomImageEntity and the location array are created once on the activity and
                // reused, so each tap overwrites the values from the previous tap.
                if (activity.zoomImage == null) {
                    activity.zoomImage = new ZoomImageEntity();
                }
                if (activity.windowLocation == null) {
                    activity.windowLocation = new int[2];
                }
                Intent intent = new Intent(activity.context, ViewSingleLargeImageActivity.class);
                // getLocationOnScreen fills the array with [x, y]. For example, a 200x150 view at
                // 40,300 yields LocationX 40, LocationY 300, ViewWidth 200 and ViewHeight 150.
                activity.notePicImg.getLocationOnScreen(activity.windowLocation);
                activity.zoomImage.LocationX = activity.windowLocation[0];
                activity.zoomImage.LocationY = activity.windowLocation[1];
                activity.zoomImage.ViewWidth = activity.notePicImg.getWidth();
                activity.zoomImage.ViewHeight = activity.notePicImg.getHeight();
                activity.zoomImage.urlPath = entity.note_media_path;
                intent.putExtra("mZoomImageEntity", activity.zoomImage);
                activity.context.startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                activity.context.overridePendingTransition(0, 0);
                return;
            default:
                // A failure to start the player is printed and otherwise ignored.
                try {
                    Intent intent2 = new Intent(activity.context, PlayGifImgActivity.class);
                    intent2.putExtra("url", entity.note_media_path);
                    activity.context.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
