/*
 * Click handler whose type decides how the untyped data is read. Type 0 casts it to a VoicePlayer
 * and toggles the note's audio unless the activity's audioLocked is set. Type 1 casts it to a user
 * and opens that user's home, and any other type casts it to an entry and opens its praise list.
 * The data must match the type or the cast throws.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.view.View;

import app.audio.VoicePlayer;

import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

final class ItemClickListener implements View.OnClickListener
{
    public final int type;
    final DynamicDetailsActivity activity;
    final Object data;
    
    public ItemClickListener(DynamicDetailsActivity activity, Object data, int type)
    {
        super();
        this.type = type;
        this.activity = activity;
        this.data = data;
    }
    
    @Override
    public final void onClick(View view)
    {
        switch(this.type) {
            case 0: {
                if(!this.activity.audioLocked) {
                    ((VoicePlayer)this.data).togglePlay(this.activity.spackView, this.activity.bookClubEntity.note.note_media_path, this.activity.playingPosition);
                    return;
                }

                return;
            }
            case 1: {
                this.activity.openUserHome(((UserInfoEntity)this.data).userInfoId);
                return;
            }
            default: {
                this.activity.openPraiseList(((BookClubEntity)this.data));
                return;
            }
        }
    }
}
