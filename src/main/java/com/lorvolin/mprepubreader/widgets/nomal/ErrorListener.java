/*
 * A MediaPlayer error listener that turns known error codes into short toasts. It checks the what
 * code and the extra code separately, so one error can raise two toasts when both match. Codes
 * that match no case produce no toast. Every mode runs the same checks, so mode does not change
 * the outcome.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.media.MediaPlayer;
import android.widget.Toast;

import app.util.ToastUtils;
import com.lorvolin.mprepubreader.R;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    public ErrorListener(int mode)
    {
        this.mode = mode;
    }

    /**
     * i is MediaPlayer's what code and j its extra code; each is matched on its own.
     */
    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        switch(mode)
        {
        default:
            switch(i)
            {
            case 100:
                ToastUtils.show(R.string.media_error_unknow, Toast.LENGTH_SHORT);
                break;

            case 1:
                ToastUtils.show(R.string.media_error_server_died, Toast.LENGTH_SHORT);
                break;
            }
            switch(j)
            {
            case -110: 
                ToastUtils.show(R.string.media_error_time_out, Toast.LENGTH_SHORT);
                break;

            case -1010: 
                ToastUtils.show(R.string.media_error_unsport, Toast.LENGTH_SHORT);
                break;
            }
            break;

        case 0:
            switch(i)
            {
            case 100:
                ToastUtils.show(R.string.media_error_unknow, Toast.LENGTH_SHORT);
                break;

            case 1:
                ToastUtils.show(R.string.media_error_server_died, Toast.LENGTH_SHORT);
                break;
            }
            switch(j)
            {
            case -110: 
                ToastUtils.show(R.string.media_error_time_out, Toast.LENGTH_SHORT);
                break;

            case -1010: 
                ToastUtils.show(R.string.media_error_unsport, Toast.LENGTH_SHORT);
                break;
            }
            break;

        case 1:
            switch(i)
            {
            case 100:
                ToastUtils.show(R.string.media_error_unknow, Toast.LENGTH_SHORT);
                break;

            case 1:
                ToastUtils.show(R.string.media_error_server_died, Toast.LENGTH_SHORT);
                break;
            }
            switch(j)
            {
            case -110: 
                ToastUtils.show(R.string.media_error_time_out, Toast.LENGTH_SHORT);
                break;

            case -1010: 
                ToastUtils.show(R.string.media_error_unsport, Toast.LENGTH_SHORT);
                break;
            }
            break;
        }
        // Returning true tells MediaPlayer the error was handled, so the player's completion
        // listener is not called for it.
        return true;
    }

    public final int mode;
}
