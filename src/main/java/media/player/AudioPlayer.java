/*
 * Plays one audio source at a time through a MediaPlayer that is created on first use. The source
 * is either an http or https URL, prepared asynchronously, or a local path, prepared
 * synchronously. play() asks playSource(), which branches on the ordinals of the current mode and
 * state, whether to start at once or to load the source first; after a load, onPrepared finishes
 * the start. The state, the looping flag and the saved position are shared by play(), stop() and
 * the MediaPlayer callbacks. A screen-bright wake lock is taken each time this class starts
 * playback and released when playback stops, completes, fails or is released.
 */
package media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import com.lorvolin.epubreader.view.IMVoicePlayerManager;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * 描述：多媒体播放器
 *
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {
    /**
     * 电源管理锁
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * 播放模式
     */
    private IMVoicePlayerManager.MODE mode = IMVoicePlayerManager.MODE.NONE;

    /**
     * 播放状态
     */
    private IMVoicePlayerManager.STATE state = IMVoicePlayerManager.STATE.MEDIA_NONE;


    private MediaPlayer player = null;
    private Handler handler;
    /**
     * Tells onPrepared whether to hold back: play() sets it false when it had to load the source,
     * so the coming onPrepared starts playback.
     */
    private boolean looping = true;
    private int savedPosition = 0;

    /**
     * 构造函数
     */
    public AudioPlayer(Context context) {
        // ON_AFTER_RELEASE keeps the screen on a little longer after release; this constructor
        // leaves handler null, so no stop or completion messages are posted.
        wakeLock = ((PowerManager) context.getSystemService(
                Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "wakeLock");
    }

    private void setSource(String source) throws IOException {

        // 看看资源是本地文件还是URL
        boolean isUrl = (source.contains("http://") || source.contains("https://"));
        IMVoicePlayerManager.STATE startingState = IMVoicePlayerManager.STATE.MEDIA_STARTING;
        if (isUrl) {
            player.setDataSource(source);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mode = IMVoicePlayerManager.MODE.PLAY;
            state = startingState;
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } else {
            // 设置本地文件的源
            File file = new File(source);
            if (file.exists()) {
                FileInputStream inputStream =
                        new FileInputStream(source);
                // The stream is closed in finally, so it is closed even when setDataSource throws.
                try {
                    player.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            } else {
                // A path that does not exist is read relative to the external "Caches" directory,
                // so "a.mp3" becomes that directory plus "/a.mp3".
                player.setDataSource(MPREpubReader.getInstance().getBaseContext().getExternalFilesDir("Caches").getPath() + "/" + source);
            }
            state = startingState;
            player.setOnPreparedListener(this);
            // Blocks until ready; an IOException here propagates to playSource, which prints it
            // and returns false.
            player.prepare();
            player.getDuration();
        }
    }

    // 根据当前模式和状态准备播放源，返回是否可以立即开始播放
    private boolean playSource(String source) {
        boolean isPlay = true;

        // Mode ordinal 2 blocks any loading or starting, and ordinal 0 switches the mode to PLAY
        // first.
        switch (mode.ordinal()) {
            case 0:
                mode = IMVoicePlayerManager.MODE.PLAY;
                isPlay = true;
                break;
            case 1:
                isPlay = true;
                break;
            case 2:
                isPlay = false;
        }
        if (isPlay) {
            // Returns true only when an already loaded player can be started directly; every
            // branch that loads a source returns false, so play() leaves the start to onPrepared.
            switch (state.ordinal()) {
                case 0:
                    if (player == null) {
                        player = new MediaPlayer();
                    }
                    try {
                        setSource(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isPlay = false;
                    break;
                case 1:
                case 2:
                case 3:
                    isPlay = true;
                    break;
                case 4:
                    // An empty source rewinds and pauses the loaded player, so play("") restarts
                    // it from 0; any other source resets the player and loads anew.
                    if ("".compareTo(source) == 0) {
                        player.seekTo(0);
                        player.pause();
                        isPlay = true;
                    } else {
                        player.reset();
                        try {
                            setSource(source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isPlay = false;
                    }
                    break;
                case 5:
                    looping = false;
                    isPlay = false;
                    break;
                default:
                    Objects.toString(state);
                    isPlay = false;
                    break;
            }
        }
        return isPlay;
    }

    private void onPlaybackStart() {
    }

    private void onPlaybackStop() {
    }

    public final void release() {
        if (player != null) {
            // The wake lock is acquired only when playback starts, so the player is stopped and
            // the lock released only when it is running or paused.
            if (state == IMVoicePlayerManager.STATE.MEDIA_RUNNING
                    || state == IMVoicePlayerManager.STATE.MEDIA_PAUSED) {
                player.stop();
                wakeLock.release();
                state = IMVoicePlayerManager.STATE.MEDIA_STOPPED;
            }
            player.release();
            player = null;
        }
    }

    public final boolean isPlaying() {
        return (player == null) ? false : player.isPlaying();
    }

    // 播放可以被播放的文件
    public final void play(String source) {
        // When playSource is not ready, looping is cleared so that the pending onPrepared starts
        // playback instead.
        if ((playSource(source)) && (player != null)) {
            player.start();
            wakeLock.acquire();
            state = IMVoicePlayerManager.STATE.MEDIA_RUNNING;
            savedPosition = 0;
            onPlaybackStart();
        } else {
            looping = false;
        }
    }

    // 停止播放
    public final void stop() {
        if ((state == IMVoicePlayerManager.STATE.MEDIA_RUNNING)
                || (state == IMVoicePlayerManager.STATE.MEDIA_PAUSED)) {
            // Pausing and seeking to 0 instead of calling MediaPlayer.stop keeps the player
            // prepared, so a later start() needs no new prepare.
            player.pause();
            player.seekTo(0);
            wakeLock.release();
            state = IMVoicePlayerManager.STATE.MEDIA_STOPPED;
        } else {
            switch (state.ordinal()) {
                default:
                    break;
                case 0:
                    break;
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(16);
        }
        onPlaybackStop();
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        state = IMVoicePlayerManager.STATE.MEDIA_STOPPED;
        wakeLock.release();
        onPlaybackStop();

        if (handler != null) {
            handler.sendEmptyMessage(16);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what,
                           int extra) {
        player.stop();
        player.release();
        wakeLock.release();
        onPlaybackStop();
        Toast.makeText(MPREpubReader.getInstance(), "该条 语音无法播放", Toast.LENGTH_SHORT)
                .show();
        // Returning false lets MediaPlayer go on to call the completion listener, if one has been
        // set.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        player.setOnCompletionListener(this);
        int position = savedPosition;
        // If playSource("") reports ready, the saved position is restored by seeking; otherwise it
        // is kept.
        if (playSource("")) {
            player.seekTo(position);
        } else {
            savedPosition = position;
        }
        // Example: play(url) loads, gets false and clears looping, so here playback starts, the
        // lock is taken and savedPosition drops to 0; with looping still true the player just
        // waits in the starting state.
        if (!looping) {
            player.start();
            wakeLock.acquire();
            state = IMVoicePlayerManager.STATE.MEDIA_RUNNING;
            savedPosition = 0;
        } else {
            state = IMVoicePlayerManager.STATE.MEDIA_STARTING;
        }
        player.getDuration();
        looping = true;
    }

    /**
     * Same as the other constructor, but stop and completion post message 16 to this handler.
     */
    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
        wakeLock = ((PowerManager) context.getSystemService(
                Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "wakeLock");
    }
}
