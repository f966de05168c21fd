/*
 * Handles the video controller's timed messages, holding the view through a WeakReference so
 * queued messages do not keep it reachable. Once the view is gone or has no player, messages do
 * nothing. Message 1 notifies the activity and hides the controller; message 2 refreshes progress
 * and re-posts itself.
 */
package com.lorvolin.mprepubreader.view;

import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;

import java.lang.ref.WeakReference;

final class VideoControllerHandler extends Handler {
    private final WeakReference viewRef;

    VideoControllerHandler(VideoControllerView videoControllerView) {
        this.viewRef = new WeakReference(videoControllerView);
    }

    @Override
    public final void handleMessage(Message message) {
        VideoControllerView view = (VideoControllerView) this.viewRef.get();
        if (view != null) {
            if (view.player != null) {
                int progress = view.setProgress();
                Message obtainMessage = obtainMessage(2);
                switch (message.what) {
                    case 1:
                        ((VideoPlayerActivity) view.player).onControllerHidden();
                        view.hide();
                        break;
                    case 2:
                        VideoPlayerActivity player = (VideoPlayerActivity) view.player;
                        player.showCompleteText();
                        if (!view.dragging && view.showing && ((VideoPlayerActivity) view.player).isPlaying()) {
                            // The loop continues only while the user is not dragging, the
                            // controller is showing and the video is playing. The delay lands on
                            // the next multiple of 1000: for example, progress 2300 gives 1000 -
                            // 300 = 700.
                            sendMessageDelayed(obtainMessage, 1000 - progress % 1000);
                        }
                        break;
                }
            }
        }
    }
}
