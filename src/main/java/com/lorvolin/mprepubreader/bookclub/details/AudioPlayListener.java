/*
 * Keeps the activity's playingPosition in step with an audio bubble. Starting sets it from the
 * entity's mpId, stopping resets it to -1, and switching bubbles stops all players through
 * VoicePlayer.stopAll.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import app.audio.VoicePlayer;

import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class AudioPlayListener implements AudioBubbleListener
{
    final DynamicDetailsActivity activity;
    final VoicePlayer audioPlayer;
    
    AudioPlayListener(DynamicDetailsActivity activity, VoicePlayer audioPlayer)
    {
        super();
        this.activity = activity;
        this.audioPlayer = audioPlayer;
    }
    
    @Override
    public final void onStop()
    {
        this.activity.playingPosition = -1;
    }
    
    @Override
    public final void onStart()
    {
        int position;
        try {
            String mpId = this.activity.bookClubEntity.mpId;
            // the numeric part of the id follows a 9-character prefix
            position = Integer.valueOf(mpId.substring(9, mpId.length()));
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any failure, such as an id shorter than nine characters or a non-numeric tail, falls
            // back to 0. For example, a tail of "42" gives 42.
            position = 0;
        }

        this.activity.playingPosition = position;
    }
    
    @Override
    public final void onBubbleChanged(AudioPlayBubble bubble)
    {
        this.audioPlayer.stopAll();
    }
}
