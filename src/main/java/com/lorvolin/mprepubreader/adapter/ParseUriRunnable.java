package com.lorvolin.mprepubreader.adapter;

import android.net.Uri;

/**
 * Hands the parsed URL to the owner's video widget when run, for example when posted to the UI
 * thread.
 */
final class ParseUriRunnable implements Runnable {
    final NotesPagerAdapter owner;
    final String imageUrl;

    ParseUriRunnable(NotesPagerAdapter owner, String imageUrl) {
        this.owner = owner;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void run() {
        owner.videoWidget.setVideoUri(Uri.parse(imageUrl));
    }
}
