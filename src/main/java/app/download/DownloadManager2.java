/*
 * Keeps one process-wide list of active download tasks and a list of listeners, runs each download
 * on a shared pool of ten threads, and passes task events on to every listener. startDownload
 * builds a DownloadTask2 and submits it to the pool and records it in tasks only when the
 * manage-external-storage permission is granted; otherwise it shows a permission dialog and does
 * not run the task. Tasks call the static notify helpers and cancelTasksForUrl from pool threads,
 * so every read or change of tasks and listeners happens while sLock is held.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager2 {
    private static DownloadManager2 instance;

    /**
     * Holds the last task built by startDownload. It is replaced on each call, including calls
     * that end at the permission dialog, so it may be neither running nor listed in tasks.
     */
    DownloadTask2 currentTask;
    public static final int STATUS_IDLE = 0;
    /**
     * Listeners are kept in the order they were added. A listener added twice gets each event
     * twice, and removeListener drops only the first copy.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Guards tasks, listeners and currentTask. The notify helpers call listeners while holding it,
     * so callbacks run on the download thread inside this lock.
     */
    private final Object sLock = new Object();
    ReaderTableDao config = DatabaseManager.getInstance().getDownloadFileDao();
    /**
     * At most ten downloads run at once. Tasks submitted beyond that wait in the executor queue
     * but are already listed in tasks.
     */
    static ExecutorService downloadExecutor = Executors.newFixedThreadPool(10, new NamedThreadFactory(1));
    /**
     * Holds tasks that were submitted and have not finished. Each task removes itself by URL in
     * its own finally block.
     */
    ArrayList tasks = new ArrayList<>();

    private DownloadManager2() {
        this.currentTask = null;
    }
    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }

        return instance;
    }

    private void showPermissionDialog() {
        AlertDialog builderEppubook = new AlertDialog.Builder(MPREpubReader.getInstance().getCurrentActivity()).setTitle(R.string.permission_request_title)
                .setMessage(R.string.rw_permission_request_msg).setPositiveButton(R.string.enter, new PermissionClickListener(this, 1))
                .setNegativeButton(R.string.reject, new PermissionClickListener(this, 2)).show();
        // AlertDialog creates its buttons only when it is shown, so the colours can be set only
        // after show().
        builderEppubook.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        builderEppubook.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
    }
    /**
     * Removes at most one task: the first one whose entity URL equals url. The scan stops at the
     * first task that has no entity, so a match after such a task is kept. Example: with tasks
     * [A(url1), B(url1)], a call for url1 removes only A.
     */
    static void cancelTasksForUrl(DownloadManager2 manager, String url) {
        synchronized (manager.sLock) {
            ArrayList taskList = new ArrayList();
            for (int index = 0; index < manager.tasks.size(); index++) {
                DownloadTask2 task = (DownloadTask2) manager.tasks.get(index);
                if (task.fileEntity == null) {
                    break;
                }
                if (task.fileEntity.fileDownUrl.equals(url)) {
                    taskList.add(task);
                    break;
                }
            }
            manager.tasks.removeAll(taskList);
        }
    }
    /**
     * Calls onCompleted on each non-null listener, in the order they were added, on the caller's
     * thread.
     */
    static void notifyComplete(DownloadManager2 manager, DownLoadFileTable.FileEntity fileEntity) {
        synchronized (manager.sLock) {
            Iterator iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = (DownloadListener) iterator.next();
                if (listener != null) {
                    listener.onCompleted(fileEntity);
                }
            }
        }
    }
    /**
     * Same loop as notifyComplete, but calls onFailed.
     */
    static void notifyError(DownloadManager2 manager, DownLoadFileTable.FileEntity fileEntity) {
        synchronized (manager.sLock) {
            Iterator iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = (DownloadListener) iterator.next();
                if (listener != null) {
                    listener.onFailed(fileEntity);
                }
            }
        }
    }
    /**
     * Same loop, calling onProgress; the task calls it once for each chunk it writes.
     */
    static void notifyProgress(DownloadManager2 manager, DownLoadFileTable.FileEntity fileEntity) {
        synchronized (manager.sLock) {
            Iterator iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = (DownloadListener) iterator.next();
                if (listener != null) {
                    listener.onProgress(fileEntity);
                }
            }
        }
    }
    /**
     * Same loop, calling onStarted.
     */
    static void notifyStart(DownloadManager2 manager, DownLoadFileTable.FileEntity fileEntity) {
        synchronized (manager.sLock) {
            Iterator iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = (DownloadListener) iterator.next();
                if (listener != null) {
                    listener.onStarted(fileEntity);
                }
            }
        }
    }
    /**
     * Unlike cancelTasksForUrl, this skips tasks that have no entity instead of stopping the scan.
     * A task counts from the moment it is submitted, so a task still waiting for a pool thread
     * returns true.
     */
    public final boolean isDownloading(String url) {
        boolean isFound = false;
        synchronized (sLock) {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownLoadFileTable.FileEntity fileEntity = ((DownloadTask2) iterator.next()).fileEntity;
                if (fileEntity != null && fileEntity.fileDownUrl.equals(url)) {
                    isFound = true;
                    break;
                }
            }
            return isFound;
        }
    }

    /**
     * Only clears each task's keepRunning flag. A running task stops after its current 4096-byte
     * chunk and leaves its record in state "0". It reports no completion unless the last chunk had
     * already been read. Tasks stay listed until their own finally block removes them.
     */
    public final void pauseAll() {
        synchronized (this.sLock) {
            Iterator iterator = this.tasks.iterator();

            while (iterator.hasNext()) {
                DownloadTask2 downloadTask = (DownloadTask2) iterator.next();
                downloadTask.keepRunning = false;
            }
        }
    }
    public final void removeListener(DownloadListener listener) {
        synchronized (this.sLock) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }
    }

    public final void addListener(DownloadListener listener) {
        synchronized (this.sLock) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * A null entity or one with an empty URL is ignored without any callback. The task is added to
     * tasks after execute, but both steps happen under sLock. The task's removal in
     * cancelTasksForUrl needs the same lock, so it cannot run before the add.
     */
    public final void startDownload(DownLoadFileTable.FileEntity fileEntity) {
        synchronized (this.sLock) {
            if (fileEntity != null && !fileEntity.fileDownUrl.equals("")) {
                this.currentTask = new DownloadTask2(this);

                this.currentTask.fileEntity = fileEntity;
                // Without the permission, the new task is kept only in currentTask and is not
                // submitted.
                if (XXPermissions.isGrantedPermission(MPREpubReader.getInstance().getApplicationContext(), PermissionLists.getManageExternalStoragePermission())) {
                    downloadExecutor.execute(this.currentTask);
                    this.tasks.add(this.currentTask);
                } else {
                    showPermissionDialog();
                }
            }
        }
        return;
    }
}
