/*
 * Plays video through an ExoPlayer instance, whose track selector, data source factory and event
 * listener are built in the constructor and rebuilt by prepareMedia after a release. playFile and
 * playFrom store the URL and a start position, then play2 calls prepareMedia between two callback
 * notices. prepareMedia needs both a URL and a SurfaceHolder and picks a source: an extractor
 * source for the files StringUtils2 accepts, HLS through a shared embedded HTTP server for paths
 * without an http scheme, and remote HLS otherwise. PlayerEventListener writes the state, size,
 * buffering and pending-seek fields back and calls startPlayback on the first frame. The callback
 * must be a MediaPlayerActivity, since every notice casts it.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import app.audio.StringUtils2;
import app.logging.EventLogger;
import app.constant.PlayerConstants;
import app.localserver.AreaManager;


import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.lorvolin.mprepubreader.activity.MediaPlayerActivity;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * ExoPlayer based video player that reports its state to a MediaPlayerActivity.
 */

@SuppressWarnings("deprecation")
public final class VideoPlayer
{
    /**
     * Codes kept in playbackState; the listener also stores -1 after an error and 5 after playback
     * ends.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_INITIALIZED = 1;
    static final int STATE_PREPARING = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_STOPPED = 4;

    /**
     * Read and written by PlayerEventListener as well as by this class.
     */
    int playbackState;
    SurfaceHolder surfaceHolder;
    SimpleExoPlayer player;
    PlayerCallback2 callback;
    private Context context;
    private String userAgent;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DefaultDataSourceFactory dataSourceFactory;
    private long duration;
    private EventLogger trackSelectorHelper;
    /**
     * Static, so the first local playlist starts one server that every later VideoPlayer in the
     * process reuses; nothing here stops it.
     */
    private static AsyncHttpServer localServer;
    private Handler handler;
    private String mediaUrl;
    /**
     * Start position waiting for the first rendered frame; playFrom sets it, playFile clears it.
     */
    long seekPosition;
    int videoWidth;
    int videoHeight;
    int bufferedPercent;

    public VideoPlayer(Context context)
    {
        this.playbackState = STATE_IDLE;
        this.callback = null;
        this.surfaceHolder = null;
        this.seekPosition = 0L;
        this.context = context;

        AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        videoWidth = 0;
        videoHeight = 0;
        playbackState = STATE_IDLE;
        Logger.d("[initMediaPlayer]");

        this.duration = 0L;
        this.bufferedPercent = 0;

        handler = new Handler();
        // Sent by the data source factory on its HTTP requests.
        userAgent = Util.getUserAgent(this.context, "VideoPlayer");

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Lets the selector switch among video tracks, such as HLS variants, based on the measured
        // bandwidth.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Given to every media source as its event listener.
        trackSelectorHelper = new EventLogger(trackSelector);

        dataSourceFactory = new DefaultDataSourceFactory(this.context, userAgent);

        // Create a player instance; one listener receives both video and player events.
        player = ExoPlayerFactory.newSimpleInstance(this.context, trackSelector);
        PlayerEventListener eventListener = new PlayerEventListener(this);
        player.addVideoListener(eventListener);
        player.addListener(eventListener);

        // Only the player exists at this point; no media is chosen until playFile or playFrom.
        playbackState = STATE_INITIALIZED;
    }

    /**
     * A released player can't play again, so the reference is dropped: prepareMedia makes a new one.
     */
    static void releasePlayer(VideoPlayer player)
    {
        // Does the same as release() but sends no callback notice, so the error handler can call
        // it.
        if (player.player != null)
        {
            player.player.release();
            player.player = null;
            player.playbackState = STATE_IDLE;
        }
    }

    private boolean hasPlayer()
    {
        return player != null;
    }

    public final void prepareMedia()
    {
        // Without a URL or a surface nothing happens, so setSurfaceHolder must come before any
        // call that reaches here.
        if(mediaUrl == null || surfaceHolder == null)
            return;

        // Cleared so getDuration queries the new media instead of returning the old cached value.
        duration = 0L;
        bufferedPercent = 0;
        // After a release, a new player with the same listener takes the released one's place.
        if(player == null)
        {
            player = ExoPlayerFactory.newSimpleInstance(this.context, trackSelector);
            PlayerEventListener eventListener = new PlayerEventListener(this);
            player.addVideoListener(eventListener);
            player.addListener(eventListener);
        }
        // Attached again on each call because a recreated player has no surface yet.
        player.setVideoSurfaceHolder(surfaceHolder);

        Uri uri = Uri.parse(this.mediaUrl);

        // Files that StringUtils2 accepts play directly through an extractor, without HLS.
        if(StringUtils2.isExtractorMedia(mediaUrl))
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                    handler, this.trackSelectorHelper);
        else if(!mediaUrl.contains("http://") && !mediaUrl.contains("https://"))
        {
            // Local playlists are served through the embedded HTTP server
            StringBuilder urlBuilder = new StringBuilder();
            // Port the embedded server listens on when it is first started.
            int localPort = PlayerConstants.localPort;
            // The local server is started with the first local playlist and serves the later ones.
            if(localServer == null)
            {
                localServer = new AsyncHttpServer();
                // Every GET under /file/ is answered by the AreaManager tied to this context.
                localServer.get("/file/.*", AreaManager.getInstance(context));
                localServer.listen(AsyncServer.getDefault(), localPort);
            }
            String[] pathParts = mediaUrl.split("MPREpubReader");
            StringBuilder prefixBuilder = urlBuilder.append("http://127.0.0.1:8080/file" + pathParts[pathParts.length - 1])
                    .append(File.separator);
            String[] segments = mediaUrl.split("/");
            String localUrl = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(prefixBuilder, segments[segments.length - 1], ".m3u8");
            mediaSource = new HlsMediaSource(Uri.parse(localUrl),
                    this.dataSourceFactory, this.handler, this.trackSelectorHelper);
        }
        else
            mediaSource = new HlsMediaSource(uri, dataSourceFactory, handler, this.trackSelectorHelper);

        // Loading starts here and play-when-ready starts output once enough is buffered; the
        // pending seek and surface sizing wait for the listener's first rendered frame.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    private void play2()
    {
        // The callback gets onPlaybackComplete before the new media is prepared and
        // onPlaybackPaused after it.
        Logger.e("--Controler----play()------");
        if(null != callback)
            ((MediaPlayerActivity)callback).onPlaybackComplete();
        this.prepareMedia();
        if(null != callback)
            ((MediaPlayerActivity)callback).onPlaybackPaused();
    }

    /**
     *  Seek to percentage
     */
    public final void seekTo(long seek)
    {
        if(seek < 0)
            return;

        if(this.hasPlayer())
        {
            // seek is a percentage of the duration: 25 on 200000 ms gives 50000 ms. Negative
            // values are rejected, and nothing is done while the duration is unknown.
            if(player.getDuration() == C.TIME_UNSET)
                return;
            // player.getDuration is in milliseconds, so the product is also milliseconds.
            seek = (player.getDuration() * seek) / 100;
            player.seekTo(seek);
            // Cleared so the first-frame handler does not seek again to an older position.
            seekPosition = 0;
        }
        else { // not call prepare before seek
            // Kept unscaled; the first-frame handler later passes it to player.seekTo unchanged.
            this.seekPosition = seek;
        }
    }

    public final void setCallback(PlayerCallback2 callback)
    {
        this.callback = callback;
    }

    /**
     * The callback must already be set, since it is cast and called here without a null check.
     */
    public final void startPlayback(boolean autoplay)
    {
        if(this.hasPlayer())
        {
            // Seek to 0 when playback has ended
            if(this.player.getPlaybackState() == Player.STATE_ENDED)
                this.player.seekTo(0);

            player.setPlayWhenReady(true);
            ((MediaPlayerActivity) callback).onBufferingChanged(autoplay);

            // Tells the listener's first-frame guard that setup has already run.
            this.playbackState = STATE_PLAYING;
        }
    }

    public final void setSurfaceHolder(SurfaceHolder holder)
    {
        this.surfaceHolder = holder;
    }

    public final long getCurrentPosition()
    {
        // A released player reports position 0.
        if(this.hasPlayer())
            return this.player.getCurrentPosition();
        else
            return 0;
    }

    public final long getDuration()
    {
        if(this.hasPlayer())
        {
            // The duration is cached once it is positive. While ExoPlayer still reports it as
            // unknown (C.TIME_UNSET), each call asks again and answers 0.
            if(this.duration > 0)
                return this.duration;
            else
                return this.duration = Math.max(0, this.player.getDuration());
        }
        else {
            // Resets the cache so the next player is queried once it exists.
            return this.duration = 0;
        }
    }

    // A source has been set up since the media was last chosen.
    public final boolean isPrepared()
    {
        // release does not clear mediaSource, so this stays true after a release once any media
        // has been prepared.
        return mediaSource != null;
    }

    public final boolean isReleased()
    {
        return !this.hasPlayer();
    }

    public final boolean isPaused()
    {
        // Only pause() sets STATE_STOPPED, and startPlayback or a release replaces it.
        return (this.hasPlayer() && playbackState == STATE_STOPPED);
    }

    public final boolean isPlaying()
    {
        // True while play-when-ready is set, even during buffering.
        return (this.hasPlayer() && player.getPlayWhenReady());
    }

    public final void pause()
    {
        if((this.hasPlayer()) && player.getPlayWhenReady())
        {
            player.setPlayWhenReady(false);
            playbackState = STATE_STOPPED;

            // pause reports to the activity through onPlaybackStarted.
            if(this.callback != null)
                ((MediaPlayerActivity) this.callback).onPlaybackStarted();
        }
    }

    public final void playFile(String audioUrl)
    {
        // A new file starts from the beginning, so any pending seek is dropped.
        seekPosition = 0L;
        this.mediaUrl = audioUrl;
        Log.e("PlayerDebug", "------playassa()path------");
        this.play2();
    }

    public final void playFrom(String url, long position)
    {
        // Read later as milliseconds by the first-frame handler.
        this.seekPosition = position;
        this.mediaUrl = url;
        play2();
    }

    public final void release()
    {
        Logger.d("[release]");
        if(this.player != null)
        {
            this.player.release();
            this.player = null;
            playbackState = STATE_IDLE;
        }
        // The activity gets onPlaybackResumed even when no player was held.
        if(callback != null)
            ((MediaPlayerActivity)callback).onPlaybackResumed();
    }

    public final void resume2()
    {
        Log.e("PlayerDebug", "resume() called");
        // A live player just restarts; after a release prepareMedia rebuilds it from the stored
        // URL and surface, and does nothing if either is missing.
        if(this.hasPlayer())
            this.startPlayback(true);
        else
            this.prepareMedia();

        // Sent on both paths, including when prepareMedia returned without preparing.
        if(callback != null)
            ((MediaPlayerActivity)callback).onPlaybackPaused();
    }
}
