/*
 * Carries ExoPlayer video and player events into the owning VideoPlayer by writing its
 * package-private fields directly, and reports each event to that player's callback cast to
 * MediaPlayerActivity. Most callbacks are empty; only errors, state changes, the first rendered
 * frame, processed seeks and size changes do work. The first rendered frame completes setup: it
 * marks the player as preparing, records the video size, applies a pending seek, fixes the surface
 * size and calls startPlayback. An error releases the player and asks the activity to retry.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.lorvolin.mprepubreader.activity.MediaPlayerActivity;
import com.orhanobut.logger.Logger;

final class PlayerEventListener implements SimpleExoPlayer.VideoListener, Player.EventListener
{
    /**
     * The same VideoPlayer whose fields this listener reads and updates; one listener is built for
     * each ExoPlayer instance.
     */
    final VideoPlayer mPlayer;

    PlayerEventListener(VideoPlayer player)
    {
        super();
        this.mPlayer = player;
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest)
    {
    }

    @Override
    public final void onTracksChanged(TrackGroupArray group, TrackSelectionArray array)
    {
    }

    @Override
    public final void onLoadingChanged(boolean isLoading)
    {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters)
    {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode)
    {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {
    }

    @Override
    public final void onPlayerError(ExoPlaybackException exception)
    {
        // -1 matches none of the STATE constants; releasePlayer replaces it with STATE_IDLE
        // whenever a player was still held.
        mPlayer.playbackState = -1;
        VideoPlayer.releasePlayer(mPlayer);
        // The player field is null by now, so a later prepareMedia builds a fresh ExoPlayer with a
        // new listener.
        if (mPlayer.callback != null)
            ((MediaPlayerActivity) mPlayer.callback).retryOnNetworkLoss();
    }

    @Override
    public final void onPositionDiscontinuity(int reason)
    {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        switch (playbackState)
        {
            case Player.STATE_ENDED:
            {
                Logger.d("[onCompletion]");
                // 5 matches none of the STATE constants, so the next first rendered frame passes
                // the guard below and runs setup again.
                this.mPlayer.playbackState = 5;
                if (mPlayer.callback != null)
                    ((MediaPlayerActivity)mPlayer.callback).enterPortraitMode();
                break;
            }
            case Player.STATE_BUFFERING:
            {
                Logger.d("[onBufferingUpdate]");
                // ExoPlayer's estimate of how much of the media is buffered, from 0 to 100.
                this.mPlayer.bufferedPercent = mPlayer.player.getBufferedPercentage();
                if (mPlayer.callback != null)
                    ((MediaPlayerActivity)mPlayer.callback).updateSecondaryProgress(mPlayer.bufferedPercent);
                break;
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame()
    {
        Logger.d("[onPrepared] ok");

        // Runs setup once per start: this sets PREPARING, and startPlayback then sets PLAYING, so
        // later first-frame events skip the block.
        if(this.mPlayer.playbackState != VideoPlayer.STATE_PREPARING
                && this.mPlayer.playbackState != VideoPlayer.STATE_PLAYING)
        {
            this.mPlayer.playbackState = VideoPlayer.STATE_PREPARING;

            this.mPlayer.videoWidth = mPlayer.player.getVideoFormat().width;
            this.mPlayer.videoHeight = mPlayer.player.getVideoFormat().height;

            // A positive value left by playFrom or seekTo is applied once and then cleared, so a
            // later first frame does not seek back to it.
            if (mPlayer.seekPosition > 0)
            {
                mPlayer.player.seekTo(mPlayer.seekPosition);
                mPlayer.seekPosition = 0;
            }

            // A zero dimension skips both the surface sizing and startPlayback; playback can still
            // begin because prepareMedia already set play-when-ready.
            if (this.mPlayer.videoWidth != 0 && this.mPlayer.videoHeight != 0)
            {
                mPlayer.surfaceHolder.setFixedSize(mPlayer.videoWidth, mPlayer.videoHeight);
                // false reaches the activity as the autoplay argument of onBufferingChanged.
                this.mPlayer.startPlayback(false);
            }
        }
    }

    @Override
    public final void onSeekProcessed()
    {
        Logger.d("[onSeekComplete]");
        // Also fires for the seek to 0 that startPlayback makes after playback has ended.
        if(mPlayer.callback != null)
            ((MediaPlayerActivity) mPlayer.callback).onPlayerReady();
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int deg, float freq)
    {
        Logger.d("onVideoSizeChanged called");
        mPlayer.videoWidth = width;
        mPlayer.videoHeight = height;
        // The activity is told the raw size even when a zero dimension skips the surface sizing.
        if (mPlayer.videoWidth != 0 && mPlayer.videoHeight != 0)
            this.mPlayer.surfaceHolder.setFixedSize(mPlayer.videoWidth, mPlayer.videoHeight);
        ((MediaPlayerActivity)this.mPlayer.callback).onVideoSizeChanged(width, height);
    }
}
