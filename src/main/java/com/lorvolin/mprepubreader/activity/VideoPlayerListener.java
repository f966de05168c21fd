/*
 * Receives ExoPlayer video and player events for VideoPlayerActivity and writes their effects into
 * its fields and views. Only player state changes, video size changes and the first rendered frame
 * do anything; every other callback is empty. The first frame hides the loading layouts and
 * attaches the controller to the activity and its surface container.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.lorvolin.mprepubreader.R;

final class VideoPlayerListener implements SimpleExoPlayer.VideoListener, Player.EventListener {
    final VideoPlayerActivity activity;

    VideoPlayerListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // While buffering, the buffered percentage (0 to 100) is stored in playbackState.
                this.activity.playbackState = this.activity.player.getBufferedPercentage();
                break;
            case Player.STATE_ENDED:
                // At the end of playback the replay view is shown and the controller's pause/play
                // state refreshed; other states, such as ready and idle, change nothing.
                this.activity.setVisibility(this.activity.replayView, View.VISIBLE);
                this.activity.controllerView.updatePausePlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {

    }

    //视频宽度改变时
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The new dimensions are stored on the activity before adjustVideoSize is called with it.
        this.activity.videoWidth = width;
        this.activity.videoHeight = height;
        VideoPlayerActivity.adjustVideoSize(this.activity);
    }


    @Override
    public void onRenderedFirstFrame() {
        //隐藏初始化背景图
        this.activity.dialogLayout.setVisibility(View.GONE);
        this.activity.isliMoreLayout.setVisibility(View.GONE);
        // The controller gets its media player and anchor view only once a frame has been
        // rendered.
        this.activity.controllerView.setMediaPlayer(this.activity);
        this.activity.controllerView.setAnchorView((FrameLayout) this.activity.findViewById(R.id.videoSurfaceContainer));
        // If the activity is paused when the first frame arrives, playback is not resumed: the
        // replay view is shown and the controller shown with a timeout of 3000; otherwise
        // resumePlayback starts it.
        if (this.activity.paused) {
            this.activity.replayView.setVisibility(View.VISIBLE);
            this.activity.controllerView.show(3000);
        } else {
            this.activity.resumePlayback();
        }

    }

}
