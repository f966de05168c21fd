/*
 * Plays audio through the platform MediaPlayer, which the class extends and registers as its own
 * listener for preparation, errors, finished seeks and completion. playFile and playUrl set the
 * music stream and the data source; when a context is held they also start asynchronous
 * preparation. The later listener events are forwarded to the callback, which is cast to
 * AudioPlayerActivity. Without a context only the data source is set and no preparation is
 * started. Setup failures are printed and not reported to the caller.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lorvolin.mprepubreader.activity.AudioPlayerActivity;

public final class AudioPlayer extends MediaPlayer implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private Context mContext;
    /**
     * Must be an AudioPlayerActivity: the completion, error and prepared handlers cast it, and any
     * other PlayerCallback would throw ClassCastException there.
     */
    private PlayerCallback mCallback;

    public AudioPlayer(Context context)
    {
        mContext = context;
        setOnPreparedListener(this);
        setOnErrorListener(this);
        setOnSeekCompleteListener(this);
        setOnCompletionListener(this);
    }

    public final void setCallback(PlayerCallback callback)
    {
        this.mCallback = callback;
    }

    public final void playFile(String path)
    {
        try
        {
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            if(mContext != null)
            {
                setDataSource(path);
                // Returns at once; the ready player is later handed to onPrepared, which passes it
                // to the activity.
                prepareAsync();
            }
            else {
                setDataSource(path);
            }
        }
        catch(Exception ex)
        {
            // Failures from setDataSource or prepareAsync end here, so the caller gets no sign
            // that playback will not start.
            ex.printStackTrace();
        }
    }

    public final void playUrl(String path)
    {
        try
        {
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            if(mContext != null)
            {
                // The context-and-Uri form is used for URLs, so the resolver can open any scheme
                // the platform supports rather than a plain file path.
                setDataSource(mContext, Uri.parse(path));
                prepareAsync();
            }
            else {
                setDataSource(path);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp)
    {
        mCallback.getClass();
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        ((AudioPlayerActivity) this.mCallback).onSeekStart();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        ((AudioPlayerActivity) this.mCallback).onSeekEnd();
        // Returning false marks the error as unhandled, so MediaPlayer then also calls
        // onCompletion, and the activity gets onSeekEnd followed by onSeekStart.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer player)
    {
        ((AudioPlayerActivity) this.mCallback).onPrepared(player);
    }
}
