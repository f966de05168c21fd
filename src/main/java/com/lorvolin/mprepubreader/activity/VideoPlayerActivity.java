/*
 * Plays one video from the intent's video URL in a SurfaceView using ExoPlayer, with an extractor
 * source for plain media files and an HLS source otherwise. VideoPlayerListener is registered for
 * both player and video events, and adjustVideoSize scales the surface to the video's aspect
 * ratio. The public methods report position, duration and play state, and seek, pause or resume
 * the shared player. The getters fall back to 0 or false when the player call throws. The
 * lifecycle methods pause and remember the position on pause, seek back and resume on resume, and
 * release the player on destroy.
 */
package com.lorvolin.mprepubreader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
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
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.view.VideoControllerView;

import controller.ControllerListener;
import app.logging.EventLogger;
import app.audio.StringUtils2;

public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, ControllerListener
{
    private DefaultTrackSelector trackSelector;
    private DefaultDataSourceFactory dataSourceFactory;
    private SurfaceView surfaceView;
    private RelativeLayout.LayoutParams layoutParams;
    SimpleExoPlayer player;
    private EventLogger eventLogger;
    VideoControllerView controllerView;
    /**
     * The video size is in pixels, and adjustVideoSize rescales the surface only when both this
     * and videoWidth are above 0.
     */
    int videoHeight;
    int videoWidth;
    boolean paused;
    private MediaSource mediaSource;
    private Handler handler;
    private TextView completeText;
    private String videoUrl;
    TextView replayView;
    /**
     * Saved in onPause. A value of 0 means onResume skips the seek.
     */
    private long lastPosition;
    RelativeLayout isliMoreLayout;
    NoteMarkEntity noteMark;
    LicenseEntity license;
    FrameLayout dialogLayout;
    private String userAgent;
    int screenType;
    // Buffered percentage, written by VideoPlayerListener while buffering.
    int playbackState;
    Handler progressHandler;
    /**
     * Set by the back key so that onPause hides the replay button it has just shown while the
     * activity finishes.
     */
    private boolean myExitRequested;

    public VideoPlayerActivity()
    {
        screenType = 0;
        myExitRequested = false;
        paused = false;
        lastPosition = 0L;
        // Created in the constructor, so progressHandler exists before onCreate, and
        // resumePlayback can always post message 0 to it.
        progressHandler = new com.lorvolin.mprepubreader.activity.ActivityMessageHandler(this, 29);
    }

    /**
     * Fits the video inside the screen with its aspect ratio kept, comparing cross products
     * instead of dividing ratios. Example: a 1920x1080 video on a 1080x2340 screen gives 1920*2340
     * > 1080*1080, so the width becomes 1080 and the height 1080*1080/1920 = 607.
     */
    static void adjustVideoSize(VideoPlayerActivity activity)
    {
        WindowManager windowmanager = activity.getWindowManager();
        int screenWidth = windowmanager.getDefaultDisplay().getWidth();
        int screenHeight = windowmanager.getDefaultDisplay().getHeight();
        // When either video dimension is 0, the previous layoutParams are applied unchanged.
        if (activity.videoWidth > 0 && activity.videoHeight > 0)
        {
            int widthProduct = activity.videoWidth * screenHeight;
            int heightProduct = activity.videoHeight * screenWidth;
            if (widthProduct > heightProduct)
            {
                activity.layoutParams = new android.widget.RelativeLayout.LayoutParams(screenWidth, (activity.videoHeight * screenWidth) / activity.videoWidth);
            } else
            {
                activity.layoutParams = new android.widget.RelativeLayout.LayoutParams((activity.videoWidth * screenHeight) / activity.videoHeight, screenHeight);
            }
        }
        Log.e("ttt", (new StringBuilder("videoHight:")).append(activity.videoHeight).append("videoWidth:").append(activity.videoWidth).toString());
        activity.surfaceView.setLayoutParams(activity.layoutParams);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    /**
     * Returns the buffered percentage kept in playbackState, not the player's own state constant.
     */
    public final int getPlaybackState()
    {
        return playbackState;
    }

    /**
     * Any exception from the player, a null player included, yields 0 instead of propagating.
     * getDuration below follows the same rule.
     */
    public final int getPosition()
    {
        try {
            try {
                return (int) player.getCurrentPosition();
            } catch (Exception e) {
                getLocalClassName();
                e.getMessage();
            }
        }
        catch (Throwable ignored) {
            return 0;
        }
        return 0;
    }

    public final int getDuration()
    {
        try {
            try {
                return (int) player.getDuration();
            } catch (Exception e) {
                getLocalClassName();
                e.getMessage();
            }
        }
        catch (Throwable ignored) {
            return 0;
        }
        return 0;
    }

    public final void hideCompleteText()
    {
        if (completeText != null)
        {
            setVisibility(completeText, false);
        }
    }

    /**
     * Reports playWhenReady, which is whether playback is requested. It stays true while the
     * player is buffering.
     */
    public final boolean isPlaying()
    {
        boolean playing = false;
        try
        {
            try
            {
                playing = player.getPlayWhenReady();
            } catch (Exception e) {
                getLocalClassName();
                e.toString();
            }
        } catch (Throwable ignored) {
        }
        return playing;
    }

    /**
     * Called from onPause. It shows the replay button and stops playback without releasing the
     * player.
     */
    public final void showReplayAndPause()
    {
        setVisibility(replayView, View.VISIBLE);
        if (player != null)
        {
            player.setPlayWhenReady(false);
        }
    }

    public final void seekTo(int position)
    {
    	if (player != null) {
            player.seekTo(position);
        }
    }

    public final void showCompleteText()
    {
        if (completeText != null)
        {
            setVisibility(completeText, true);
        }
    }

    /**
     * Restarts only a stopped player and posts message 0 only then, so repeated calls queue no
     * extra messages.
     */
    public final void resumePlayback()
    {
        setVisibility(replayView, View.GONE);
        if (player != null && !player.getPlayWhenReady())
        {
            player.setPlayWhenReady(true);
            progressHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_player);
        videoUrl = getIntent().getStringExtra("video");
        completeText = (TextView)this.findViewById(R.id.tv_complete);
        replayView = (TextView)this.findViewById(R.id.iv_replay);
        surfaceView = (SurfaceView)this.findViewById(R.id.videoSurface);
        surfaceView.getHolder().addCallback(this);
        controllerView = new VideoControllerView(this);
        dialogLayout = (FrameLayout)findViewById(R.id.dialog_layout);
        handler = new Handler();
        userAgent = Util.getUserAgent(this, "VideoPlayer");
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(selectionFactory);
        eventLogger = new EventLogger(trackSelector);
        // The track selector picks quality from measured bandwidth, and the same selector is
        // handed to EventLogger.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        VideoPlayerListener playerListener = new VideoPlayerListener(this);
        player.addListener(playerListener);
        player.addVideoListener(playerListener);
        dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        completeText.setOnClickListener(new VideoPlayerClickListener(this, 0));
        replayView.setOnClickListener(new VideoPlayerClickListener(this, 1));


        String url = videoUrl;
        Uri uri = Uri.parse(url);
        // URLs that StringUtils2.isExtractorMedia accepts use the extractor source. Anything else,
        // an unrecognized extension included, is treated as an HLS stream.
        if (StringUtils2.isExtractorMedia(url)){
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, eventLogger);
        } else {
            mediaSource = new HlsMediaSource(uri, dataSourceFactory, handler, eventLogger);
        }
        // Preparing here starts loading before a surface exists. surfaceCreated attaches the
        // surface later, and playWhenReady is first set true by resumePlayback in onResume.
        player.prepare(mediaSource);

        noteMark = (NoteMarkEntity)getIntent().getSerializableExtra("isli");
        isliMoreLayout = (RelativeLayout)findViewById(R.id.isli_more_layout);
        // license is read only when a note mark is present, so otherwise it stays null.
        if (noteMark != null){
            license = (LicenseEntity)getIntent().getSerializableExtra("license");
            isliMoreLayout.setVisibility(View.VISIBLE);
            isliMoreLayout.setOnClickListener(new VideoPlayerClickListener(this, 2));
        }
    }

    @Override
    protected final void onDestroy()
    {
        // Pending progressHandler messages are removed along with the release, so none run against
        // the released player.
        if (player != null)
        {
            player.release();
        }
        if (progressHandler != null)
        {
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Back stops playback, flags the exit for onPause and finishes the activity. Other keys
        // return false without calling super.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (player != null)
            {
                player.setPlayWhenReady(false);
            }
            myExitRequested = handled;
            this.finish();

        } else
        {
            handled = false;
        }
        return handled;
    }

    @Override
    protected final void onPause()
    {
        paused = true;
        // The replay button and the pause are applied only while the dialog layout is hidden.
        if (player != null && dialogLayout.getVisibility() == View.GONE)
        {
            showReplayAndPause();
        }
        if (myExitRequested)
        {
            setVisibility(replayView, View.GONE);
            myExitRequested = false;
        }
        if (player != null)
        {
            // The position saved here is restored by a seek in onResume.
            lastPosition = player.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    protected final void onResume()
    {
        paused = false;
        // A saved position of exactly 0 is skipped, and the seek runs before resumePlayback
        // restarts playback.
        if (player != null && lastPosition != 0L)
        {
            player.seekTo(lastPosition);
        }
        resumePlayback();
        super.onResume();
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        // Only a finger lift toggles the note-mark layout, and only when a note mark exists. Every
        // event, down and move included, reaches controllerView.show, and returning false leaves
        // the event unconsumed.
        if (motionevent.getAction() == MotionEvent.ACTION_UP && noteMark != null)
        {
            if (isliMoreLayout.getVisibility() == View.GONE)
            {
                isliMoreLayout.setVisibility(View.VISIBLE);
            } else
            {
                isliMoreLayout.setVisibility(View.GONE);
            }
        }
        controllerView.show(3000);
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The surface can be created after the player, so it is attached here. surfaceChanged and
        // surfaceDestroyed do nothing, which leaves the holder set on the player.
        SimpleExoPlayer exoplayer = player;
        if (exoplayer != null)
        {
            exoplayer.setVideoSurfaceHolder(holder);
        }
    }
}
