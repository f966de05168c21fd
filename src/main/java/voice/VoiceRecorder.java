/*
 * Starts and stops microphone recording into a file whose name is chosen once per instance. Its
 * package-private fields hold the state it shares with RecordRunnable and RecordTickTask: the
 * handler that receives progress messages, the AudioRecord, the timer, the elapsed seconds and the
 * volatile state. In state, 1 means recording, 2 stopped and 3 time limit reached. start checks
 * the permission, then either asks a running recording to stop or starts a new recording thread.
 */
package voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Button;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;

import java.io.File;
import java.util.Timer;

public final class VoiceRecorder implements MediaRecorder.OnErrorListener {

    Handler handler;
    AudioRecord audioRecord;
    public Context context;

    public String fileName;
    public String filePath;
    /**
     * Read by the recording loop on another thread, hence volatile; it starts at 2, so the first
     * start begins recording.
     */
    public volatile int state = 2;
    public File file;
    int elapsedSeconds;
    Timer timer;
    public PowerManager.WakeLock wakeLock;

    public VoiceRecorder(final Context context, final File _file, final Handler _handler) {
        super();
        this.context = context;
        this.handler = _handler;
        this.file = _file;
        // Not reference-counted, so one release frees it however many times it was acquired.
        this.wakeLock = ((PowerManager)context.getSystemService("power")).newWakeLock(536870922, "wakeLock");
        this.wakeLock.setReferenceCounted(false);
    }

    /**
     * Counts timer ticks; only the outside-stop path in RecordRunnable caps it at 180.
     */
    public final int getDuration() {
        return this.elapsedSeconds;
    }

    private boolean requestRecordPermission() {
        if(XXPermissions.isGrantedPermission(this.context, PermissionLists.getRecordAudioPermission())) {
            return true;
        }

        // The cast requires context to be an Activity whenever the permission is not yet granted.
        XXPermissions.with((Activity)this.context).permission(PermissionLists.getRecordAudioPermission()).request(new RecordPermissionCallback(this));
        return false;
    }

    final void showPermissionDeniedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setTitle(R.string.rw_permission_record);
        dialog.setMessage(R.string.goto_setting_record_permission);
        dialog.setPositiveButton(R.string.goto_seeting, new GotoSettingsListener(this));
        dialog.setCancelable(false);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // getButton is called after show, once the dialog's buttons exist.
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.DKGRAY);
    }

    public final void start() {
        boolean permitted = this.requestRecordPermission();
        // Without a grant, a stop is reported with message 7. The permission callback does not
        // call start, so the caller must start again once permission is granted.
        if(!permitted) {
            this.state = 2;
            this.wakeLock.release();
            this.handler.sendEmptyMessage(7);
            return;
        }

        // The path is set only on the first call that gets this far, so later recordings with this
        // instance write to the same file, which FileOutputStream truncates.
        if (this.filePath == null) {
            this.fileName = System.currentTimeMillis() + ".aacx";
            this.filePath = file.getPath() + File.separator + this.fileName;
        }


        // a second call while recording stops the recording
        if (this.state == 1) {
            this.state = 2;
            return;
        }
        // Each start while not recording launches a new RecordRunnable thread.
        this.state = 1;
        new Thread(new RecordRunnable(this)).start();
    }

    /**
     * Resets and releases the failing MediaRecorder, marks the recorder stopped and sends message
     * 6.
     */
    @Override
    public final void onError(MediaRecorder mr, int what, int extra) {
        try {
            if (mr != null) {
                mr.reset();
                mr.release();
            }
            state = 2;
            wakeLock.release();
            handler.sendEmptyMessage(6);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
