/*
 * Serves two roles, chosen by how it is built. As an audio bubble listener, actionType 0 ties it
 * to ContentDetailActivity and any other value to MessageDetailActivity, with data holding a
 * VoicePlayer and serializable a BookClubEntity. As an Rx source, data and serializable are both
 * strings that are passed to file decryption.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import app.audio.FileUtils;
import app.audio.VoicePlayer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;

final class PageActionCallback implements AudioBubbleListener, ObservableOnSubscribe {
    public final int actionType;
    final Activity activity;
    final Object data;
    final Serializable serializable;

    public PageActionCallback(Activity activity, Object data, Serializable serializable, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.data = data;
        this.serializable = serializable;
    }

    @Override
    public void onBubbleChanged(AudioPlayBubble oldView) {
        // Both branches stop all playback through the VoicePlayer whenever the active bubble
        // changes.
        switch (actionType){
            case 0:
                ((VoicePlayer) data).stopAll();
                return;
            default:
                ((VoicePlayer) data).stopAll();
                return;
        }
    }

    @Override
    public void onStart() {
        // Starting playback resets the tracked id to -1; stopping sets it to the number taken from
        // mpId.
        switch (actionType){
            case 0:
                ((ContentDetailActivity) activity).currentItemId = -1;
                return;
            default:
                ((MessageDetailActivity) activity).playingId = -1;
                return;
        }
    }

    @Override
    public void onStop() {
        switch (actionType){
            case 0:
                int itemId = 0;
                try {
                    // The id is the part of mpId from index 9 onward, parsed as an integer: nine
                    // leading characters followed by 57 give 57. A shorter mpId or a non-digit
                    // tail throws, which is caught and leaves 0.
                    itemId = Integer.valueOf(((BookClubEntity) serializable).mpId.substring(9, ((BookClubEntity) serializable).mpId.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ContentDetailActivity) activity).currentItemId = itemId;
                return;
            default:
                itemId = 0;
                try {
                    itemId = Integer.valueOf(((BookClubEntity) serializable).mpId.substring(9, ((BookClubEntity) serializable).mpId.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((MessageDetailActivity) activity).playingId = itemId;
                return;
        }
    }

    @Override
    public void subscribe(ObservableEmitter e) {
        // A value is emitted only when decryption returns non-empty text.
        String playuri = FileUtils.decryptFileToString((String) data, (String) serializable);
        if (!TextUtils.isEmpty(playuri)) {
            e.onNext(playuri);
        }
    }
}
