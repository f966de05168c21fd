/*
 * Keeps the list of plain-file download tasks and the registered callbacks, both guarded by lock,
 * and runs the tasks on a shared pool of four threads. startDownload checks the storage permission
 * and sends type "4" files with a url to DownManager. For other files it records a status row and
 * queues a DownloadTask. The stop methods mark tasks "0", drop them from the list and the pool
 * queue, save their states and also stop the matching DownManager downloads. finishTask removes
 * the task, stores the saved path and notifies callbacks, while scheduleTimeout and resumeAll pair
 * an idle Timer with re-queuing tasks that are not running.
 */
package app.download2;

import app.audio.StringUtils2;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.database.ReaderTableDao;
import fileutil.FilePathUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.download.DownInfo;
import com.lorvolin.mprepubreader.download.DownManager;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载逻辑类
 */
public final class DownloadManager {
    private static DownloadManager instance = null;   //单例维护
    /**
     * Registered listeners. Adding, removing and every notify loop take lock, and getCallbacks
     * returns this same list object.
     */
    private ArrayList callbacks;

    /**
     * Four worker threads shared by every DownloadTask. Extra tasks wait in the pool's queue, and
     * only there can threadPool.remove still take them out.
     */
    private static ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(4, Executors.defaultThreadFactory());
    /**
     * One DownloadTask per plain-file url; startDownload refuses a second task for a url already
     * listed.
     */
    ArrayList tasks;
    DownloadStatusDao fileDao;
    ReaderTableDao fileStore;
    /**
     * Guards tasks and callbacks. scheduleTimeout and getTaskCount read tasks without taking it.
     */
    private final Object lock = new Object();   //目前所有下载信息都是线程同步的，如果能尽量提高并发度，可以避免这里一直锁住。
    /**
     * Idle timer set by scheduleTimeout and cancelled by resumeAll.
     */
    private Timer timer;

    private DownloadManager() {
        this.callbacks = new ArrayList();
        this.tasks = new ArrayList();
        this.fileDao = DatabaseManager.getInstance().getSettingsDao();
        this.fileStore = DatabaseManager.getInstance().getDao5();
    }

    //重命名为mpr
    public static String toMprFileName(String fileName) {
        String mprName = "";
        // Examples: "a/book.epub" becomes "a/book.mpr", and "pic.GIF" stays as it is because the
        // test lowercases. "noext" has no dot, so lastIndexOf gives -1, substring throws and the
        // catch returns the name unchanged; null also lands in the catch and returns null. The
        // suffix test has no dot, so "xgif" is kept too.
        try {
            if (fileName.toLowerCase().endsWith("gif") || fileName.toLowerCase().endsWith("tiff")
                    || fileName.toLowerCase().endsWith("tif")) {
                mprName = fileName;
            } else {
                String head = fileName.substring(0, fileName.lastIndexOf("."));
                mprName = head + ".mpr";
            }
        } catch (Exception e) {
            mprName = fileName;
            e.printStackTrace();
        }

        return mprName;
    }

    //根据url删除任务
    static void removeTaskByUrl(DownloadManager downloadManager, String url) {
        // Removes only the first task with this url, and the break right after removal keeps the
        // index loop from going on over a shifted list.
        synchronized (downloadManager.lock) {
            for (int i = 0; i < downloadManager.tasks.size(); i++) {
                DownloadTask task = (DownloadTask) downloadManager.tasks.get(i);

                if (task.fileInfo.downLoadUrl.equals(url)) {
                    downloadManager.tasks.remove(task);

                    break;
                }
            }
        }

    }

    /**
     * Synchronized, so concurrent first calls create a single manager.
     */
    public synchronized static DownloadManager getInstance() {
        if (DownloadManager.instance == null) {
            DownloadManager.instance = new DownloadManager();
        }
        return DownloadManager.instance;
    }

    public final void resumeAll() {
        // Cancels any pending IdleTimeoutTask before tasks are restarted.
        if (null != timer) {
            timer.cancel();
        }
        synchronized (this.lock) {
        final Iterator it = tasks.iterator();
        while (it.hasNext()) {
            final DownloadTask task = (DownloadTask) it.next();
            if (task.running) {
                // Not stopped, so still queued or running on the pool: a second run would fetch
                // and append the file twice, and a second start notice would count it twice.
                continue;
            }
            // running is set before queueing, so a second resumeAll skips this task.
            task.running = true;
            task.fileInfo.fileDownLoadState = "3";
            notifyStart(task.fileInfo);

            // The lookup key here is bookId, while startDownload uses prefix_code. A resumed
            // task is marked "3" and announced to callbacks before it is queued on the pool.
            if (fileDao.findByPrefixAndUrl(task.fileInfo.bookId, task.fileInfo.downLoadUrl) != null) {
                fileDao.updateProgress(task.fileInfo);
            } else {
                fileDao.saveDownloadStatus(task.fileInfo);
            }

            threadPool.execute(task);
        }
        }
    }

    public final void scheduleTimeout() {
        // Schedules an IdleTimeoutTask 120000 ms (two minutes) later, but only when tasks exist.
        // Each call cancels the previous Timer before making a new one.
        if (tasks.size() > 0) {
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            final IdleTimeoutTask task = new IdleTimeoutTask(this);
            timer.schedule(task, 120000L);
        }
    }

    public final ArrayList getCallbacks() {
        return this.callbacks;
    }

    public final int getTaskCount() {
        if (this.tasks != null) {
            return this.tasks.size();
        }
        return 0;
    }

    /**
     * 根据文件的下载url判断是否正在下载；如果文件已经下载完成，也可以重复下载；
     */
    public final boolean isDownloading(String url) {
        // Matches only a task for this exact url whose state is "1"; the same url in any other
        // state gives false.
        synchronized (this.lock) {
            final Iterator iterator = this.tasks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadTask task = (DownloadTask) iterator.next();
                if ((task.fileInfo.downLoadUrl.equals(url))
                        && (task.fileInfo.fileDownLoadState
                        .equals("1"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 下载完成
     **/
    public final void finishTask(DownLoadFileEntity fileInfo) {
        synchronized (this.lock) {
            // Removes the first task whose url matches, and the break right after removal keeps
            // the iterator from calling next() on a changed list. Tasks with a null fileInfo are
            // passed over.
            Iterator iterator = this.tasks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadTask task = (DownloadTask) iterator
                        .next();
                if ((task.fileInfo == null)
                        || (!task.fileInfo.downLoadUrl
                        .equals(fileInfo.downLoadUrl))) {
                    continue;
                }

                this.tasks.remove(task);
                break;
            }
            // Runs even when no task matched, storing fileSavePath against fileId in fileStore.
            this.fileStore.updateNoteLocalPath(fileInfo.fileId,
                    fileInfo.fileSavePath);
            // Each non-null callback's onFinished runs while lock is held. A callback that adds or
            // removes callbacks on this thread changes the list during this iteration, and the
            // iterator then throws ConcurrentModificationException.
            iterator = this.callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadCallback callback = (DownloadCallback) iterator
                        .next();
                if (callback != null) {
                    callback.onFinished(fileInfo);
                }
            }
        }
    }

    /**
     * Fans a progress event out to each non-null callback in registration order while holding
     * lock.
     */
    public final void notifyDownloading(DownLoadFileEntity fileInfo) {
        synchronized (this.lock) {
            Iterator iterator = this.callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadCallback callback = (DownloadCallback) iterator
                        .next();
                if (callback != null) {
                    callback.onDownloading(fileInfo);
                }
            }
        }
    }

    /**
     * Start events, same pattern: each non-null callback in order, under lock.
     */
    public final void notifyStart(DownLoadFileEntity fileInfo) {
        synchronized (this.lock) {
            Iterator iterator = this.callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadCallback callback = (DownloadCallback) iterator
                        .next();
                if (callback != null) {
                    callback.onStart(fileInfo);
                }
            }
        }
    }

    /**
     * Error events, same pattern; DownloadController then decides by fileId whether to report
     * them.
     */
    public final void notifyError(DownLoadFileEntity fileInfo) {
        synchronized (this.lock) {
            Iterator iterator = this.callbacks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadCallback callback = (DownloadCallback) iterator
                        .next();
                if (callback != null) {
                    callback.onError(fileInfo);
                }
            }
        }
    }

    /**
     * Null is ignored, and remove drops only the first equal entry.
     */
    public final void removeCallback(DownloadCallback callback) {
        synchronized (this.lock) {
            if (callback != null) {
                this.callbacks.remove(callback);
            }
        }
    }

    /**
     * Null is ignored and duplicates are not checked here; DownloadController checks contains
     * first.
     */
    public final void addCallback(DownloadCallback callback) {
        synchronized (this.lock) {
            if (callback != null) {
                this.callbacks.add(callback);
            }
        }
    }

    /**
     * 开始下载 单个文件下载
     ***/
    public final void startDownload(DownLoadFileEntity fileInfo) {

        // The whole method holds lock, including the permission dialog. Without the permission, a
        // dialog is built on the current activity and nothing is queued, so that path has to run
        // on the UI thread.
        synchronized (this.lock) {
            //权限
            if (!XXPermissions.isGrantedPermission(
                    MPREpubReader.getInstance().getApplicationContext(),
                    PermissionLists.getManageExternalStoragePermission())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MPREpubReader.getInstance().getCurrentActivity());
                builder.setTitle(R.string.rw_permission_ungranted);
                builder.setMessage(R.string.goto_setting_rw_permission);
                builder.setPositiveButton(R.string.goto_seeting, new GotoSettingsListener());
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // getButton returns the button only once the dialog has been shown, so the colour
                // is set after show().
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setTextColor(Color.DKGRAY);

            } else {
                //m3u8
                if (fileInfo.fileType.equals("4") && !StringUtils2.isEmpty(fileInfo.downLoadUrl)) {

                    // Type "4" with a non-empty url. fileType must be non-null before this test,
                    // which DownloadController checks first. The save path is derived from fileId
                    // before the record lookup.
                    fileInfo.fileSavePath = FilePathUtils.getSavePath(fileInfo.fileId);
                    DownInfo task = new DownInfo();
                    task.setType(101);
                    task.setDownloadFile(fileInfo);
                    // Lookup by prefix_code: a record already in state "2" returns before
                    // startDown, any other record gets updateState, and an unknown file gets a new
                    // status row.
                    DownLoadFileEntity info = fileDao.findByPrefixAndUrl(fileInfo.prefix_code, fileInfo.downLoadUrl);
                    if (info != null) {
                        if (info.fileDownLoadState.equals("2")) {
                            return;
                        } else {
                            fileDao.updateState(fileInfo);
                        }
                    } else {
                        fileDao.saveDownloadStatus(fileInfo);
                    }

                    DownManager.getInstance().startDown(task);

                    // This path never adds to tasks, so isDownloading and the stop loops here do
                    // not see it; the stop methods reach it through DownManager.
                    return;
                }

                // A plain file is queued only when it has no task yet and is not marked downloaded
                // in fileDao. A task still waiting for its turn or for the server's answer is in
                // state "3", which isDownloading misses; a second one would append the file again.
                for (Object queued : this.tasks) {
                    if (((DownloadTask) queued).fileInfo.downLoadUrl.equals(fileInfo.downLoadUrl)) {
                        return;
                    }
                }
                // An empty url returns quietly.
                if (TextUtils.isEmpty(fileInfo.downLoadUrl)) {
                    return;
                } else if ((!isDownloading(fileInfo.downLoadUrl))
                        && (!fileDao.isDownloaded(fileInfo.downLoadUrl))) {
                    // Queued only when no state "1" task holds the url and fileDao does not report
                    // it downloaded. The task joins tasks marked "3", and its status row is
                    // written before threadPool.execute, all under lock.
                    DownloadTask downloadTask = new DownloadTask(this);
                    downloadTask.fileInfo = fileInfo;
                    fileInfo.fileDownLoadState = "3";
                    this.tasks.add(downloadTask);
                    //增加一个文件下载状态
                    if (fileDao.findByPrefixAndUrl(fileInfo.prefix_code, fileInfo.downLoadUrl) != null) {
                        fileDao.updateProgress(downloadTask.fileInfo);
                    } else {
                        fileDao.saveDownloadStatus(downloadTask.fileInfo);
                    }
                    threadPool.execute(downloadTask);
                }

            }
        }
    }

    public final void startDownloads(ArrayList fileInfos) {
        // Each entity goes through startDownload, which takes lock per item, so other calls may
        // run between items; a null list throws.
        Iterator iterator = fileInfos.iterator();
        while (iterator.hasNext()) {
            DownLoadFileEntity fileInfo = (DownLoadFileEntity) iterator
                    .next();
            startDownload(fileInfo);
        }
    }

    public final void stopByBookId(String bookId) {
        synchronized (this.lock) {
            // Matches are collected into local lists and removed after the loop, because removing
            // from this.tasks while iterating it would throw ConcurrentModificationException. The
            // local tasks hides the field inside this block.
            ArrayList files = new ArrayList();
            ArrayList tasks = new ArrayList();
            Iterator iterator = this.tasks.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                DownloadTask task = (DownloadTask) iterator
                        .next();
                if ((task.fileInfo.prefix_code
                        .equals(bookId))) {
                    task.fileInfo.fileDownLoadState = "0";
                    files.add(task.fileInfo);
                    task.running = false;
                    tasks.add(task);
                    // ThreadPoolExecutor.remove takes out only a task still waiting in the queue;
                    // one already executing keeps its thread, and only its running flag is
                    // cleared.
                    threadPool.remove(task);
                }
            }

            // The states go to fileDao in one batch before the list is trimmed.
            this.fileDao.updateStates(files);
            this.tasks.removeAll(tasks);
            //停止M3U8下载
            DownManager.getInstance().stopDownloadByBookId(bookId);
        }
    }

    public final void stopTask(DownLoadFileEntity fileInfo) {
        synchronized (this.lock) {
            // A null entity or empty url does nothing at all. Any other url also reaches
            // DownManager.stopDownloadM3u8, whether or not a plain task matched.
            if ((fileInfo != null)
                    && (!TextUtils.isEmpty(fileInfo.downLoadUrl))) {
                Iterator iterator = this.tasks.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    DownloadTask task = (DownloadTask) iterator
                            .next();
                    if ((task.fileInfo == null)
                            || (!task.fileInfo.downLoadUrl
                            .equals(fileInfo.downLoadUrl))) {
                        continue;
                    }
                    // State "0" is saved with updateProgress and then the task is removed; the
                    // break right after removal keeps the iterator from being used again.
                    task.fileInfo.fileDownLoadState = "0";
                    this.fileDao.updateProgress(task.fileInfo);

                    task.running = false;
                    tasks.remove(task);
                    threadPool.remove(task);
                    break;
                }
                //M3U8暂停下载
                DownManager.getInstance().stopDownloadM3u8(fileInfo);
            }
        }
    }

    /**
     * Runs under the lock, so startDownload or finishTask on pool threads cannot change the task
     * list meanwhile.
     */
    public final void stopAll() {
        synchronized (this.lock) {
        // Every task is marked "0" inside the loop, but the list is cleared only after it, so the
        // iterator stays valid.
        ArrayList files = new ArrayList();
        Iterator iterator = this.tasks.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            DownloadTask task = (DownloadTask) iterator
                    .next();
            task.fileInfo.fileDownLoadState = "0";
            files.add(task.fileInfo);
            task.running = false;
            threadPool.remove(task);
        }

        //停止所有M3U8
        DownManager.getInstance().stopAllDown();

        this.fileDao.updateStates(files);
        this.tasks.clear();
        }
    }
}
