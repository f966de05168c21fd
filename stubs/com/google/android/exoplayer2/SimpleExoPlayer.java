// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a player that hands on to android.media.MediaPlayer (which plays files, progressive http and HLS).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the source's URI to android.media.MediaPlayer and maps its callbacks onto ExoPlayer
 * states; the track selector is ignored, and video size changes always report rotation 0 and pixel
 * ratio 1.
 */
public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) { }
        default void onRenderedFirstFrame() { }
    }

    private final Context context;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int bufferedPercentage;
    private long pendingSeekMs = -1;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        bufferedPercentage = 0;
        mp.setOnPreparedListener(p -> {
            if (pendingSeekMs >= 0) { p.seekTo((int) pendingSeekMs); pendingSeekMs = -1; }
            setState(STATE_READY);
            if (playWhenReady) p.start();
        });
        mp.setOnCompletionListener(p -> setState(STATE_ENDED));
        mp.setOnBufferingUpdateListener((p, percent) -> bufferedPercentage = percent);
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            for (VideoListener l : videoListeners) l.onVideoSizeChanged(w, h, 0, 1f);
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) for (VideoListener l : videoListeners) l.onRenderedFirstFrame();
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        });
        mp.setOnErrorListener((p, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra), mediaSource);
            return true;
        });
        try {
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.setDataSource(context, mediaSource.getUri());
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(String.valueOf(e)), mediaSource);
        }
    }

    private void fail(ExoPlaybackException error, MediaSource source) {
        source.onLoadError(error);
        setState(STATE_IDLE);
        for (Player.EventListener l : listeners) l.onPlayerError(error);
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (mediaPlayer != null && playbackState == STATE_READY) {
            if (play && !mediaPlayer.isPlaying()) mediaPlayer.start();
            else if (!play && mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        // Listeners hear this even when playWhenReady did not change, where ExoPlayer reports only
        // a change.
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(play, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** The video's size, or null before a video is prepared. */
    public Format getVideoFormat() {
        return mediaPlayer != null && playbackState >= STATE_READY ? new Format(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight()) : null;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    /** The duration in ms, or C.TIME_UNSET while it is not known yet, as ExoPlayer answers. */
    public long getDuration() {
        return mediaPlayer != null && playbackState >= STATE_READY ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && playbackState >= STATE_READY ? mediaPlayer.getCurrentPosition() : Math.max(pendingSeekMs, 0);
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && playbackState >= STATE_READY) {
            if (playbackState == STATE_ENDED) setState(STATE_READY);
            mediaPlayer.seekTo((int) positionMs);
            // Sent as soon as the seek is asked for rather than when MediaPlayer finishes it, and
            // never sent for a seek that waits in pendingSeekMs until preparation ends.
            for (Player.EventListener l : listeners) l.onSeekProcessed();
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void release() {
        releasePlayer();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
