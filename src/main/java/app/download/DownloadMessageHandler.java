/*
 * Routes messages from a download thread back to it: kind 0 casts the stored thread to
 * DownloadTask, and any other kind casts it to DownloadTask2. Message what 1 carries a file name
 * and shows it as a toast followed by the res_down text. Any other what carries a FileEntity,
 * which is restarted through the task's manager before the task's retry flag is cleared.
 */
package app.download;

import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;

final class DownloadMessageHandler extends Handler {
    public final int kind;
    final Thread thread;

    public DownloadMessageHandler(Thread thread, int kind) {
        this.kind = kind;
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.kind) {
            case 0:
                super.handleMessage(msg);
                // DownloadTask sends what 1 after a socket timeout, and a default what-0 message
                // for its delayed restart.
                if (msg.what == 1) {
                    String text = android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith((String) msg.obj).append(MPREpubReader.getInstance().getString(R.string.res_down)).toString();
                    ((DownloadTask) this.thread).showToast(text);
                } else {
                    FileEntity entity = (FileEntity) msg.obj;
                    ((DownloadTask) this.thread).manager.startTask(entity);
                    ((DownloadTask) this.thread).retrying = false;
                }
                break;
            default:
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String text2 = android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith((String) msg.obj).append(MPREpubReader.getInstance().getString(R.string.res_down)).toString();
                    ((DownloadTask2) this.thread).showToast(text2);
                } else {
                    ((DownloadTask2) this.thread).manager.startDownload((FileEntity) msg.obj);
                    ((DownloadTask2) this.thread).restartRequested = false;
                }
                break;
        }
    }
}
