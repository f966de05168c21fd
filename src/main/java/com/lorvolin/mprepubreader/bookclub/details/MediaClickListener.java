/*
 * Opens the note's media full screen. Type 0 shows it as a single large image, and any other type
 * plays it as a GIF. Both branches pass note_media_path as the "url" extra and start the activity
 * through the activity's context field.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

final class MediaClickListener implements View.OnClickListener
{
    public final int type;
    final DynamicDetailsActivity activity;
    final NotesEntity entity;
    
    public MediaClickListener(DynamicDetailsActivity activity, NotesEntity entity, int type)
    {
        super();
        this.type = type;
        this.activity = activity;
        this.entity = entity;
    }
    
    @Override
    public final void onClick(View view)
    {
        switch(this.type) {
            case 0: {
                Intent intent = new Intent(this.activity.context, ViewSingleLargeImageActivity.class);
                intent.putExtra("url", this.entity.note_media_path);
                this.activity.context.startActivity(intent);
                return;
            }
            default: {
                // Only the GIF launch is wrapped in a try. A failure there is printed and the
                // click does nothing, while a failure in the image branch propagates to the
                // caller.
                try {
                    Intent intent = new Intent(this.activity.context, PlayGifImgActivity.class);
                    intent.putExtra("url", this.entity.note_media_path);
                    this.activity.context.startActivity(intent);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
