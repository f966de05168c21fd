/*
 * Click handler for a VideoWidget: action 0 pauses the video and every other action plays it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class VideoClickListener implements View.OnClickListener {
    public final int action;
    final VideoWidget video;

    public VideoClickListener(VideoWidget video, int action) {
        this.action = action;
        this.video = video;
    }

    @Override
    public final void onClick(View view){
        switch(action) {
            case 0:
                video.pause();
                return;
            default:
                video.play();
        }
    }
}
