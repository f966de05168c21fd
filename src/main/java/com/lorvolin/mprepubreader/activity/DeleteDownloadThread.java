/*
 * Background thread that removes every download record sharing the given entity's prefix_code. It
 * fetches the matching records and stops downloads for that code. For each record it clears the
 * preference flag keyed by the save path, deletes the file and deletes its file-table row. Last it
 * deletes the status rows for the prefix.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.util.ArrayList;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadManager;
import app.settings.AppPrefs;

final class DeleteDownloadThread extends Thread {
    final MyDownLoadClickListener parent;
    final DownLoadFileEntity entity;
    final AppPrefs prefs;

    DeleteDownloadThread(MyDownLoadClickListener parent, DownLoadFileEntity entity, AppPrefs prefs) {
        this.parent = parent;
        this.entity = entity;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        DownloadStatusDao downloadStatusDao = parent.activity.downloadManager;
        ArrayList<DownLoadFileEntity> entitiesByPrefix =
                downloadStatusDao.getEntitiesByPrefix(this.entity.prefix_code);
        // With no records, nothing is stopped or deleted.
        if (entitiesByPrefix == null) {
            return;
        }
        DownloadManager.getInstance()
                .stopByBookId(this.entity.prefix_code);
        for (DownLoadFileEntity entity : entitiesByPrefix) {
            // The flag is written even when the save path is empty; only the file deletion is
            // skipped for an empty path.
            AppPrefs.getEditor().putBoolean(entity.fileSavePath, false).commit();
            if (!TextUtils.isEmpty(entity.fileSavePath)) {
                FileUtils.deleteFile(entity.fileSavePath);
            }
            DatabaseManager.getInstance().getDownloadFileDao().deleteByFileId(entity.fileId);
        }
        parent.activity.downloadManager.deleteByPrefix(this.entity.prefix_code);
    }
}
