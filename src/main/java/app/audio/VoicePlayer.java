/*
 * Plays note audio through the application's shared MediaPlayer as a singleton, and keeps one
 * weakly held AudioPlayBubble showing the current state. togglePlay plays a cached file or starts
 * downloadAndPlay, whose DownloadTask thread later calls back into startPlayback or playUrl.
 * startPlayback then either stops the current sound or calls playFile. Cached files are stored
 * encoded and played from a decoded ".temp" copy. A failed prepare or a player error deletes the
 * cache and downloads once more. The state field, the "stop_view" broadcast and stopAll coordinate
 * stops with asynchronous preparation.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;

import app.settings.AppEnvironment;
import viewutil.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public final class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * 1 after a stop, 2 once playback has started, and 3 initially and while a URL is prepared
     * asynchronously. onPrepared starts playback only when this is not 1.
     */
    public int state;
    public MediaPlayer mediaPlayer;
    public boolean autoPlay;
    /**
     * DownloadTask sets this for the length of a download and skips its work while it is set.
     */
    boolean downloading;
    public static VoicePlayer instance;
    /**
     * DownloadTask sets this when it starts and stopAll clears it; a finished download plays only
     * while it is still true.
     */
    boolean ready;
    String currentUrl;
    /**
     * Records whether startPlayback found something already playing; DownloadTask reads it to show
     * the playing bubble.
     */
    boolean wasPlaying;
    private BroadcastReceiver stopReceiver;
    /**
     * Weak, so the player does not keep a bubble view alive; the referent can vanish at any time.
     */
    WeakReference bubbleRef;
    AnimationDrawable animation;
    File cacheFile;
    private MPREpubReader context;
    /**
     * True while the single delete-and-redownload retry is still available. It is set only in the
     * constructor and never restored after use.
     */
    private boolean errorRetried;
    private ImageView animView;
    /**
     * Index of the item last passed to togglePlay, or -1 after a stop; togglePlay uses it to
     * decide repeatPlay.
     */
    private int currentIndex;

    /**
     * Takes the app's MediaPlayer and routes its callbacks here. It also registers for the
     * "stop_view" broadcast and loads the wave animation from a drawable.
     */
    private VoicePlayer() {
        this.state = 3;
        this.ready = true;
        this.errorRetried = true;
        this.wasPlaying = true;
        this.stopReceiver = new PlayerReceiver(this, 0);
        this.currentIndex = -1;
        this.mediaPlayer = MPREpubReader.getInstance().getMediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        IntentFilter filter = new IntentFilter("stop_view");
        this.context = MPREpubReader.getInstance();
        FileUtils.registerReceiver(this.context,this.stopReceiver, filter);
        this.animView = new ImageView(this.context);
        this.animView.setBackgroundResource(R.drawable.voice_play_animation_in);
        this.animation = (AnimationDrawable)this.animView.getBackground();
    }

    /**
     * Acts as a toggle while something is playing. The same URL with repeatPlay only stops. A
     * different URL stops the old bubble and plays the new one. A playing sound with no known URL
     * stops the given bubble. When idle it plays. wasPlaying ends true in each playing case and
     * false when idle.
     */
    final void startPlayback(AudioPlayBubble bubble, String audioUrl, File audioFile, boolean prepareSync, boolean repeatPlay) {
        try {
            if (this.isPlaying()) {
                if (!TextUtils.isEmpty(this.currentUrl)) {
                    if (this.currentUrl.equals(audioUrl) && repeatPlay) {
                        AudioPlayBubble playingBubble = (AudioPlayBubble)this.bubbleRef.get();
                        this.stopBubble(playingBubble);
                        this.wasPlaying = true;
                    } else {
                        this.stopBubble((AudioPlayBubble)this.bubbleRef.get());
                        this.playFile(bubble, audioUrl, audioFile, prepareSync);
                        this.wasPlaying = true;
                    }
                } else {
                    this.stopBubble(bubble);
                    this.wasPlaying = true;
                }
            } else {

                this.wasPlaying = false;
                this.playFile(bubble, audioUrl, audioFile, prepareSync);
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Synchronized, so concurrent first calls construct only one instance.
     */
    public synchronized static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }

        return instance;
    }

    /**
     * Recreates the MediaPlayer if it was dropped, setting the stream type and completion listener
     * again.
     */
    private boolean isPlaying() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = MPREpubReader.getInstance().getMediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnCompletionListener(this);
        }

        if (this.mediaPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    /**
     * Records the URL and moves the bubble reference from the old bubble to the new one. It then
     * asks music apps to pause with the music service command broadcast; stopBubble later sends
     * the matching play command.
     */
    private void playFile(AudioPlayBubble bubble, String audioUrl, File audioFile, boolean prepareSync) {
        this.currentUrl = audioUrl;
        if (this.bubbleRef != null && this.bubbleRef.get() != null) {
            AudioPlayBubble previousBubble = (AudioPlayBubble)this.bubbleRef.get();
            previousBubble.showStopped();
            this.bubbleRef.clear();
            this.bubbleRef = null;
        }

        this.bubbleRef = new WeakReference(bubble);
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command","pause");
        MPREpubReader.getInstance().sendBroadcast(intent);

        boolean prepareFlag = false;
        try {
            if (audioFile != null) {
                this.cacheFile = audioFile;
                // The cached file is stored encoded; play from a decoded temp copy.
                File tmpFile = new File(audioFile.getAbsolutePath() + ".temp");
                // An existing ".temp" copy is reused, so the decode runs only once per cached
                // file.
                if (!tmpFile.exists()) {
                    FileInputStream srcFis = new FileInputStream(audioFile);
                    FileOutputStream destFos = null;
                    boolean written = false;
                    try {
                        destFos = new FileOutputStream(tmpFile);
                        byte[] temp = new byte[1024];

                        ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
                        int length;
                        while ((length = srcFis.read(temp)) != -1) {
                            buffer.append(temp, 0, length);
                        }
                        byte[] readBytes = buffer.toByteArray();
                        readBytes = DisplayUtils.decode(readBytes);
                        destFos.write(readBytes, 0, readBytes.length);

                        destFos.close();
                        written = true;
                    } finally {
                        // A failed decode deletes the partial copy so that a later call does not
                        // reuse a truncated file.
                        if (!written) {
                            tmpFile.delete();
                        }
                        if (destFos != null) {
                            destFos.close();
                        }
                        srcFis.close();
                    }
                }

                // reset returns the MediaPlayer to its idle state, the only state in which
                // setDataSource is allowed. prepare then blocks until the file is ready.
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(tmpFile.getAbsolutePath());
                this.mediaPlayer.prepare();
                prepareFlag = true;
            }
        } catch (Exception e) {
            prepareFlag = false;
            e.printStackTrace();
        }


        if (prepareFlag) {
            if (bubble.listener != null) {
                bubble.listener.onStart();
            }

            this.state = 2;
            this.mediaPlayer.start();
        } else {
            // A synchronous failure on a cached file deletes the file and its ".temp" copy once
            // and downloads again. A null file or an already used retry just gives up.
            if (prepareSync) {
                if (audioFile != null && audioFile.exists() && this.errorRetried) {
                    this.errorRetried = false;
                    boolean deleteSucc = audioFile.delete();
                    new File(audioFile.getAbsolutePath() + ".temp").delete();
                    if (deleteSucc) {
                        this.downloadAndPlay(audioUrl, bubble, null, false, true);
                    }
                }
            } else {
                // Streaming path: state 3 marks asynchronous preparation. onPrepared then starts
                // playback unless a stop has set state to 1 in the meantime.
                try {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setDataSource(audioUrl);
                    this.state = 3;
                    ((AudioPlayBubble)this.bubbleRef.get()).showPlaying();
                    if (bubble.listener != null) {
                        bubble.listener.onStart();
                    }
                    this.mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Null does nothing. Otherwise it stops the MediaPlayer, shows stopped, resets state and
     * index, and lets music apps resume with the play command.
     */
    public final void stopBubble(AudioPlayBubble bubble) {
        if (bubble == null) {
            return;
        }

        this.mediaPlayer.stop();
        bubble.showStopped();
        if (bubble.listener != null) {
            bubble.listener.onStop();
        }
        this.state = 1;
        this.currentIndex = -1;

        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.play");
        intent.putExtra("command","play");
        MPREpubReader.getInstance().sendBroadcast(intent);
    }

    public final void downloadAndPlay(String audioUrl, AudioPlayBubble bubble, AudioPlayBubble fallbackBubble, boolean autoStart, boolean resume) {
        // The network counts as available whenever an active NetworkInfo exists, without checking
        // whether it is connected.
        ConnectivityManager connManager = (ConnectivityManager)MPREpubReader.getInstance().getSystemService("connectivity");
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        boolean networkAccess = false;
        if (networkInfo != null) {
            networkAccess = true;
        }

        if (networkAccess) {
            File fileDir = new File(AppEnvironment.noteSoundDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // The download runs on a new thread, and DownloadTask decides for itself whether the
            // file is already cached.
            File audioFile = new File(android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith(AppEnvironment.noteSoundDir).append(URLEncoder.encode(audioUrl)).toString());
            (new Thread(new DownloadTask(this, audioFile, bubble, audioUrl, fallbackBubble, autoStart, resume))).start();
        } else {
            Toast.makeText(MPREpubReader.getInstance(), R.string.not_notework, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.bubbleRef != null && this.bubbleRef.get() != null) {
            AudioPlayBubble bubble = (AudioPlayBubble)this.bubbleRef.get();
            bubble.showStopped();
            if (bubble.listener != null) {
                bubble.listener.onStop();
            }
            this.currentUrl = null;

        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Uses the same one-time retry as playFile: delete the cached file and its ".temp" copy
        // and download again. Returning false makes MediaPlayer also call onCompletion.
        if (!TextUtils.isEmpty(this.currentUrl) && this.errorRetried) {
            this.errorRetried = false;
            File cacheFile = new File(AppEnvironment.noteSoundDir + URLEncoder.encode(this.currentUrl));
            if (cacheFile.exists()) {
                boolean deleteSucc = cacheFile.delete();
                new File(cacheFile.getAbsolutePath() + ".temp").delete();
                if (deleteSucc) {
                    this.downloadAndPlay(this.currentUrl, (AudioPlayBubble)this.bubbleRef.get(), null, false, true);
                }
            }
        }

        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // State 1 means a stop came during preparation, so the prepared sound is not started.
        if (this.state != 1) {
            this.mediaPlayer.start();
            AudioPlayBubble preparedBubble = this.bubbleRef != null ? (AudioPlayBubble)this.bubbleRef.get() : null;
            if (preparedBubble != null && preparedBubble.listener != null) {
                AudioBubbleListener listener = preparedBubble.listener;
                listener.onStart();
            }

            if (preparedBubble != null) {
                preparedBubble.startWaveAnimation(this.animation);
            }
            this.state = 2;
        }
    }

    /**
     * Reloads the animation from the image view's background if the field was cleared.
     */
    public final AnimationDrawable getAnimation() {
        if (this.animation == null) {
            this.animation = (AnimationDrawable)this.animView.getBackground();
        }

        return this.animation;
    }

    /**
     * Passes a null file and prepareSync false, so playFile streams from the URL. autoPlay is set
     * on the static instance.
     */
    public final void playUrl(String audioUrl, AudioPlayBubble bubble, boolean isAuto, boolean repeatPlay) {
        try {
            this.startPlayback(bubble, audioUrl, null, false, repeatPlay);
            instance.autoPlay = isAuto;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a file path directly, without decoding or caching. It broadcasts "stop_isls_view",
     * swaps the bubble reference, and stops instead of playing when something is already playing.
     */
    public final void playLocalFile(AudioPlayBubble bubble, String audioPath) {
        MPREpubReader.getInstance().getApplicationContext().sendBroadcast(new Intent("stop_isls_view"));
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        File audioFile = new File(audioPath);
        if (this.bubbleRef != null && this.bubbleRef.get() != null) {
            AudioPlayBubble previousBubble = (AudioPlayBubble)this.bubbleRef.get();
            previousBubble.showStopped();
            this.bubbleRef.clear();
            this.bubbleRef = null;
        }

        this.bubbleRef = new WeakReference(bubble);

        try {
            if (isPlaying()) {
                this.stopBubble(bubble);
            } else {
                this.mediaPlayer.reset();

                try {
                    this.mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    this.mediaPlayer.prepare();
                } catch (IOException ioe) {
                    // A failed prepare is only logged and playback is not started.
                    ioe.printStackTrace();
                    return;
                }

                if (bubble.listener != null) {
                    bubble.listener.onStart();
                }

                this.state = 2;
                this.mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * A URL equal to the current one stops everything; otherwise the cached file is played or
     * downloaded. repeatPlay is true only when index matches the previous call's index: index 2
     * after 2 gives true, but index 2 after the -1 left by a stop gives false.
     */
    public final void togglePlay(AudioPlayBubble bubble, String audioUrl, int index) {
        MPREpubReader.getInstance().getApplicationContext().sendBroadcast(new Intent("stop_isls_view"));

        if (this.currentUrl != null && audioUrl.equals(this.currentUrl)) {
            this.stopAll();
            return;
        }

        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnPreparedListener(this);

        // The cache name is noteSoundDir followed by the URL-encoded URL, the same form onError
        // deletes.
        File cacheFile = new File(AppEnvironment.noteSoundDir + URLEncoder.encode(audioUrl));
        if (cacheFile.exists()) {
            this.startPlayback(bubble, audioUrl, cacheFile, true, index == this.currentIndex);
            instance.autoPlay = true;
        } else {
            this.downloadAndPlay(audioUrl,bubble,bubble,true,index == this.currentIndex);
        }

        this.currentIndex = index;
    }

    public final void stopAll() {
        // State 3 means preparation may still be running, so only state 1 is set and onPrepared
        // skips starting. Otherwise a bubble in state 2 is stopped.
        if (this.state == 3) {
            this.state = 1;
            if (this.bubbleRef != null && this.bubbleRef.get() != null) {
                AudioPlayBubble bubble = (AudioPlayBubble)this.bubbleRef.get();
                bubble.showStopped();
            }

            this.currentUrl = null;
            this.currentIndex = -1;
        } else {
            if (this.bubbleRef != null && this.bubbleRef.get() != null && this.mediaPlayer != null && this.state == 2) {
                this.stopBubble((AudioPlayBubble)this.bubbleRef.get());
            }

            // Clearing ready keeps a download in progress from starting playback when it finishes.
            if (this.ready) {
                this.ready = false;
            }

            this.currentUrl = null;
            this.currentIndex = -1;
        }
    }
}
