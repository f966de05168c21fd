/*
 * Plays one video on this surface. setVideoPath stores the uri and drops any current player. play
 * then builds a player lazily, attaches the stored listeners and the surface holder if one is set,
 * picks an extractor or HLS source from the uri string, prepares it, and sets play-when-ready.
 * While no player exists, the getters return an idle state and zero times.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import app.audio.StringUtils2;

/**
 * Surface that plays one video (HLS playlists, or plain files through the extractors) with an
 * ExoPlayer made on the first play. The player is released with the surface (SurfaceCallback)
 * or on stopPlayback, and made again by the next play.
 */
public class HlsView extends SurfaceView {
    /** Surface flags (none). */
    static final int DEFAULT_FLAG = 0;

    /**
     * play hands this to a new player only if it is already set when the player is built.
     */
    SurfaceHolder surfaceHolder;
    /**
     * Null means no player, and every control and getter checks for that.
     */
    SimpleExoPlayer player;
    private Uri uri;
    /**
     * Kept so that each new player gets every listener again, since releasing a player discards
     * its registrations.
     */
    private final ArrayList<VideoPlayerListener> listeners = new ArrayList<>();

    public HlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceCallback(this));
    }

    /**
     * Setting the field to null is what makes the next play build a fresh player and prepare the
     * source again.
     */
    static void releasePlayer(HlsView view) {
        if (view.player != null) {
            view.player.release();
            view.player = null;
        }
    }

    /**
     * Adding the same listener twice registers it twice, both in the list and on a live player.
     */
    public final void addPlayerListener(VideoPlayerListener listener) {
        listeners.add(listener);
        if (player != null) {
            player.addListener(listener);
            player.addVideoListener(listener);
        }
    }

    /**
     * Releasing here makes the next play open the new uri; without it play would resume the old
     * prepared source.
     */
    public final void setVideoPath(Uri uri) {
        this.uri = uri;
        releasePlayer(this);
    }

    public final void play() {
        if (uri == null) {
            return;
        }
        // Preparing happens only here, so play after pausePlayback just resumes the existing
        // player.
        if (player == null) {
            Context context = getContext();
            player = ExoPlayerFactory.newSimpleInstance(context,
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
            for (VideoPlayerListener listener : listeners) {
                player.addListener(listener);
                player.addVideoListener(listener);
            }
            if (surfaceHolder != null) {
                player.setVideoSurfaceHolder(surfaceHolder);
            }
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "HlsView"));
            // Any uri that isExtractorMedia rejects is treated as an HLS playlist.
            MediaSource source = StringUtils2.isExtractorMedia(uri.toString())
                    ? new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), new Handler(), null)
                    : new HlsMediaSource(uri, dataSourceFactory, new Handler(), null);
            player.prepare(source);
        }
        // This also starts a fresh player once it is ready, because prepare alone does not start
        // playback.
        player.setPlayWhenReady(true);
    }

    public final void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public final void stopPlayback() {
        releasePlayer(this);
    }

    public final void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * This reports play-when-ready, so it is also true while the player is still buffering.
     */
    public final boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public final int getPlaybackState() {
        return player == null ? Player.STATE_IDLE : player.getPlaybackState();
    }

    public final int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public final int getDuration() {
        // ExoPlayer returns a negative value while the duration is unknown, so it is clamped to 0.
        return player == null ? 0 : (int) Math.max(0, player.getDuration());
    }
}
