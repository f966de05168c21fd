package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

/**
 * Click handler for a VideoWidget control: action 0 pauses the video, and any other value plays
 * it.
 */
final class VideoClickListener implements View.OnClickListener {
    public final int action;
    final VideoWidget video;

    public VideoClickListener(VideoWidget obj, int i) {
        action = i;
        video = obj;
    }

    @Override
    public final void onClick(View view){
        int i = action;
        VideoWidget obj = video;
        switch(i) {
            case 0:
                obj.pause();
                return;
            default:
                obj.play();
        }
    }
}
