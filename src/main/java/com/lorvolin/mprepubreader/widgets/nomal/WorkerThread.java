/*
 * Background thread whose run does one of three jobs chosen by kind, with target cast to the
 * matching owner type. The progress job loops until the AudioView's playing flag turns false and
 * hands each value to the UI handler; the playback job calls startPlayback off the main thread;
 * the save job walks the popup's pending downloads and then tells the popup to refresh.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.Message;

import com.lorvolin.mprepubreader.download.DownManager;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.database.ReaderTableDao;
import app.download2.DownloadManager;

/**
 * Runs the work for one of several owners. Kind 0 ticks AudioView progress, kind 1 starts
 * IsliAudioWidget playback, and any other kind saves IsliDownloadPopup notes and download states.
 */
public final class WorkerThread extends Thread {
    public int kind;
    final Object target;

    public WorkerThread(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for the save job: kind 2 reaches the default branch.
     */
    public WorkerThread(IsliDownloadPopup task) {
        this(task, 2);
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch(kind) {
            case 0: {
                AudioView audioView = (AudioView) target;
                audioView.seekBar.setProgress(0);
                AudioView.resetProgress(audioView);
                // Report the progress every 100 ms while running
                while (audioView.playing) {
                    try {
                        Thread.sleep(100L);
                        AudioView.advanceProgress((AudioView) target);
                        Message msg = ((AudioView) target).uiHandler.obtainMessage();
                        msg.arg1 = (int) ((AudioView) target).progress;
                        msg.what = 101;
                        ((AudioView) target).uiHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1:
                ((IsliAudioWidget) target).startPlayback();
                break;
            default:
                // The thread was built without a Runnable, so super.run does nothing here.
                super.run();
                ReaderTableDao reader_dao = DatabaseManager.getInstance().getDao5();
                DownloadStatusDao status_dao = DatabaseManager.getInstance().getSettingsDao();
                int i = 0;
                // notesList is read at the same index as pendingList, so it must hold at least as
                // many items.
                while(i < (((IsliDownloadPopup) target).pendingList).size()) {
                    DownLoadFileEntity download = ((IsliDownloadPopup) target).pendingList.get(i);
                    reader_dao.saveNote(((IsliDownloadPopup) target).notesList.get(i));
                    DownLoadFileEntity entity = status_dao.findByPrefixAndUrl(download.prefix_code, download.downLoadUrl);
                    // A status row is written only when neither download manager is fetching the
                    // URL and it is not already downloaded; an existing row for the prefix and URL
                    // is updated, otherwise a new one is saved.
                    if(!DownloadManager.getInstance().isDownloading(download.downLoadUrl)
                            && !DownManager.getInstance().isDowning(download.downLoadUrl)
                            && !status_dao.isDownloaded(download.downLoadUrl)) {
                        if(entity != null) {
                            status_dao.updateProgress(download);
                        } else {
                            status_dao.saveDownloadStatus(download);
                        }
                    }

                    ++i;
                }

                ((IsliDownloadPopup) target).refreshHandler.sendEmptyMessage(0);
                break;
        }
    }
}
