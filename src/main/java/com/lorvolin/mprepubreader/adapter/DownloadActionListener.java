/*
 * Click handler that either toggles a download for one file entity or asks for that download to
 * stop by broadcast, depending on the action code fixed at construction. Action 0 reads the
 * entity's state string: "0" starts a download through the shared DownloadManager when the network
 * is connected, and "1" stops the running task. Any other action code sends the entity in a
 * broadcast through the owner adapter's activity.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.audio.FileUtils;
import app.download2.DownloadManager;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import app.util.ToastUtils;

final class DownloadActionListener implements View.OnClickListener {
    public final int action;
    final DownloadListAdapter owner;
    final DownLoadFileEntity entity;

    public DownloadActionListener(DownloadListAdapter owner, DownLoadFileEntity entity, int action) {
        this.action = action;
        this.owner = owner;
        this.entity = entity;
    }

    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Any state other than "0" and "1" makes action 0 do nothing.
                if (entity.fileDownLoadState.equals("0")) {
                    if (FileUtils.isNetworkConnected()) {
                        DownloadManager.getInstance().startDownload(this.entity);
                    } else {
                        ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
                    }
                } else if (entity.fileDownLoadState.equals("1")) {
                    DownloadManager.getInstance().stopTask(this.entity);
                }
                break;
            default:
                // One intent is created lazily and kept on the adapter; each click overwrites its
                // entity extra before sending.
                if (owner.pendingIntent == null) {
                    owner.pendingIntent = new Intent("com.filedownloadstatus.stopdownload");
                }
                owner.pendingIntent.putExtra("mDownLoadFileEntity", entity);
                owner.activity.sendBroadcast(owner.pendingIntent);
        }
    }
}
