package com.lorvolin.mprepubreader.adapter;

import android.net.Uri;

import com.lorvolin.mprepubreader.widgets.nomal.VideoWidget;

/**
 * Hands the parsed URL to the video widget the owner held when this was made, for example when
 * posted to the UI thread; the owner's field moves on to the next video page built meanwhile.
 */
final class ParseUriRunnable implements Runnable {
    final NotesPagerAdapter owner;
    final String imageUrl;
    final VideoWidget videoWidget;

    ParseUriRunnable(NotesPagerAdapter owner, String imageUrl) {
        this.owner = owner;
        this.imageUrl = imageUrl;
        this.videoWidget = owner.videoWidget;
    }

    @Override
    public final void run() {
        videoWidget.setVideoUri(Uri.parse(imageUrl));
    }
}
