/*
 * Holds the file path, AudioRecord, output stream, handler and wake lock for a recording, and
 * starts a RecordTask that records into them on a new thread. The static state is the stop signal
 * shared with that task and the timer task: startRecord sets it to 1, and the stop paths set it to
 * 2, which ends both loops. A Handler must be set before startRecord, because the tasks and
 * onError send messages to it.
 */
package com.lorvolin.epubreader.view;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

/**
 * state and elapsedSeconds are static, so every instance and RecordTask share them.
 */
public final class RecordManager implements MediaRecorder.OnErrorListener {
    public static volatile int state;
    public static float elapsedSeconds;
    String filePath;
    AudioRecord audioRecord;
    FileOutputStream outputStream;
    Handler handler = null;
    /**
     * Timer task (kind 1); it blocks, sleeping 100 ms per tick, while state is 1.
     */
    public Runnable recordTask = new RecordTask(this, 1);
    private File directory;
    private String fileName;
    public PowerManager.WakeLock wakeLock;

    public RecordManager(Context context, File directory) {
        this.directory = directory;
        // Without reference counting, a single release frees the lock no matter how many times
        // acquire ran.
        this.wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(536870922, "wakeLock");
        this.wakeLock.setReferenceCounted(false);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The float goes through its string form and is then rounded half up to whole seconds, so 2.5
     * gives 3 and 2.4999998 gives 2.
     */
    public static int getDuration() {
        return (new BigDecimal("" + elapsedSeconds)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void startRecord() {
        if (this.filePath == null) {
            // The path is chosen only once per manager. Later starts reuse it, and the recording
            // task opens the file without append, so it is rewritten.
            fileName = System.currentTimeMillis() + ".aacx";
            filePath = this.directory.getPath() + File.separator + this.fileName;
        }

        // Set before the thread starts, so a second tap meanwhile stops this recording instead of
        // starting another thread on the same file.
        state = 1;
        (new Thread(new RecordTask(this, 0))).start();
    }

    @Override
    public final void onError(MediaRecorder recorder, int what, int extra) {
        try {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
            }

            // State 2 ends the loops of both the recording task and the timer task.
            state = 2;
            this.wakeLock.release();
            this.handler.sendEmptyMessage(5);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
