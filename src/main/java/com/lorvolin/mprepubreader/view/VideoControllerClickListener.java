/*
 * Toggles between pause and play on click, then calls show(3000) so the controller stays up after
 * the tap.
 */
package com.lorvolin.mprepubreader.view;

import android.view.View;

final class VideoControllerClickListener implements View.OnClickListener {
    private final VideoControllerView controller;

    VideoControllerClickListener(VideoControllerView videoControllerView) {
        this.controller = videoControllerView;
    }

    @Override
    public final void onClick(View v) {
        this.controller.doPauseResume();
        this.controller.show(3000);
    }
}
