/*
 * Runs one media-player action on MediaPlayerActivity, chosen by the mode passed to the
 * constructor. Modes 0 to 2 only show short toasts; mode 3 rebuilds the player and then calls
 * savePositionAndPause; mode 4 shows the overlay, sets autoPlay, resets the idle counter and
 * starts the progress thread; any other mode restores layout flags through layoutHelper.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class MediaPlayerRunnable implements Runnable {
    public final int mode;
    final MediaPlayerActivity activity;

    public MediaPlayerRunnable(MediaPlayerActivity activity,
                               int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0: {
                ToastUtils.show(R.string.dictionary_no_network, Toast.LENGTH_SHORT);
                break;
            }
            case 1: {
                ToastUtils.show(R.string.play_fails, Toast.LENGTH_SHORT);
                break;
            }
            case 2: {
                ToastUtils.show(R.string.load_wait, Toast.LENGTH_SHORT);
                break;
            }
            case 3:
                // An existing player is released and clearPlayer is called before initPlayer
                // builds a new one; with no player the code goes straight to initPlayer.
                if (this.activity.player != null) {
                    this.activity.player.release();
                    MediaPlayerActivity.clearPlayer(this.activity);
                }
                this.activity.initPlayer();
                this.activity.savePositionAndPause();
                break;
            case 4:
                this.activity.overlayBackground.setVisibility(View.VISIBLE);
                this.activity.autoPlay = true;
                MediaPlayerActivity.resetIdleCounter(this.activity);
                this.activity.startProgressThread();
                break;
            default:
                this.activity.layoutHelper.restoreLayoutFlags();
                break;
        }
    }
}
