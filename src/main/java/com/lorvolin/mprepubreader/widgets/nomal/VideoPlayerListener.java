/*
 * Receives ExoPlayer events for one VideoWidget and keeps its controls in step. The end of
 * playback notifies the widget's completion listener, releases its wake lock and resets the
 * position text; every state change and seek recomputes progress; timeline changes and the first
 * rendered frame refresh the duration, and the first frame also sizes the seek bar. Callbacks it
 * does not need are left empty.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.orhanobut.logger.Logger;

final class VideoPlayerListener implements SimpleExoPlayer.VideoListener, Player.EventListener {
    final VideoWidget widget;

    VideoPlayerListener(VideoWidget video) {
        widget = video;
    }

    // Player.EventListener callbacks

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        Logger.i("Current video is loading : " + isLoading);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        /* No-op */
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        /* No-op */
    }

    @Override
    public final void onPlayerStateChanged(boolean play, int playbackState) {
        // Ended playback always leaves the play button visible, since the branch below hides it
        // only for other states.
        if (playbackState == Player.STATE_ENDED) {
            widget.listener.complete();
            // Release happens under widget.lock so it cannot interleave with other code holding
            // that lock, and WakeLock.release throws if the lock is not held, so the error is
            // printed rather than thrown out of the callback.
            synchronized (widget.lock) {
                if (widget.wakeLock != null) {
                    try {
                        widget.wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            widget.positionText.setText("00:00");
            widget.playButton.setVisibility(View.VISIBLE);
        }

        // play mirrors playWhenReady, so the loading bar goes away as soon as playback is wanted,
        // even while buffering.
        if(play) {
            widget.loadingBar.setVisibility(View.GONE);
            if(playbackState != Player.STATE_ENDED) {
                widget.playButton.setVisibility(View.GONE);
            }
        } else {
            widget.playButton.setVisibility(View.VISIBLE);
        }

        widget.updateProgress();
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        /* No-op */
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        /* No-op */
    }

    @Override
    public final void onSeekProcessed() {
        widget.updateProgress();
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        /* No-op */
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        VideoWidget.updateDurationText(widget);
        widget.updateProgress();
    }

    @Override
    public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        /* No-op */
    }

    // VideoListener callbacks

    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        /* No-op */
    }

    @Override
    public final void onRenderedFirstFrame() {
        VideoWidget video = widget;
        VideoWidget.updatePositionText(video);
        VideoWidget.updateDurationText(video);
        // The seek bar maximum is taken from videoView's duration at the first rendered frame.
        video.seekBar.setMax(video.videoView.getDuration());
    }
}
