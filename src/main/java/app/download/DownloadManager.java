/*
 * Keeps one shared registry of download tasks, keyed by URL, and runs them on a fixed pool of 15
 * threads. startTask checks the manage-external-storage permission, then submits a new
 * DownloadTask and records it through addTask; without the permission it shows a dialog instead.
 * Each task carries two flags: cancelled, which pauseAllTasks and stopTask set, resumeTask clears
 * and isTaskPaused reads; and running, which pauseTask and resetRunningFlags clear.
 * hasRunnableTask needs cancelled false and running true. The notify methods pass events to every
 * registered listener, and pauseAllTasks parks every task so that startPendingTasks can restart it
 * later.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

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

/**
 * 下载任务管理器
 */
public final class DownloadManager {
    /**
     * Fixed at 15 threads; once all of them are busy, further submitted tasks wait in the
     * executor's queue instead of starting.
     */
    static ExecutorService threadPool = Executors.newFixedThreadPool(15, new NamedThreadFactory(0));

    public ReaderTableDao settings;
    /**
     * Every method here that changes tasks, listeners or currentTask holds this monitor while
     * doing so.
     */
    private final Object lock = new Object();
    private static DownloadManager instance;
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    /**
     * The last task created by startTask, set even when permission is missing and the task is
     * never submitted.
     */
    DownloadTask currentTask = null;
    private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();//下载监听

    /**
     * Entities parked by pauseAllTasks for startPendingTasks. Both methods take this list's
     * monitor before lock, so the two monitors always nest in the same order.
     */
    private ArrayList<DownLoadFileTable.FileEntity> pendingEntries = new ArrayList<DownLoadFileTable.FileEntity>();

    private DownloadManager() {
        settings = DatabaseManager.getInstance().getDownloadFileDao();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /* 删除下载任务 */
    void removeTask(String url) {
        // Removes only the first task whose URL equals url and leaves its flags untouched, so a
        // pool thread already running that task is not stopped by this call.
        Log.e("ttt", "removeTask");
        synchronized (this.lock) {
            for (int i = 0; i < this.tasks.size(); i++) {
                DownloadTask task = this.tasks.get(i);
                if ((task.fileEntity == null) || !task.fileEntity.fileDownUrl.equals(url))
                    continue;
                this.tasks.remove(task);
                break;
            }
        }
    }

    /* 下载完成 */
    protected void notifyCompleted(DownLoadFileTable.FileEntity entity) {
        // Listeners run on the calling thread while lock is held, so lock users on other threads
        // wait until every listener returns. The other notify methods follow the same pattern.
        synchronized (this.lock) {
            for (DownloadListener listener : this.listeners)
                if (listener != null) {
                    listener.onCompleted(entity);
                }
            return;
        }
    }

    /* 下载开始 */
    protected void notifyStarted(DownLoadFileTable.FileEntity entity) {
        synchronized (this.lock) {
            for (DownloadListener listener : this.listeners)
                if (listener != null) {
                    listener.onStarted(entity);
                }
            return;
        }
    }

    /* 下载失败 */
    protected void notifyFailed(DownLoadFileTable.FileEntity entity) {
        synchronized (this.lock) {
            for (DownloadListener listener : this.listeners)
                if (listener != null) {
                    listener.onFailed(entity);
                }
            return;
        }
    }

    /* 下载进度 */
    protected void notifyProgress(DownLoadFileTable.FileEntity entity) {
        synchronized (this.lock) {
            for (DownloadListener listener : this.listeners)
                if (listener != null) {
                    listener.onProgress(entity);
                }
            return;
        }
    }

    /* 下载取消 */
    protected void notifyCanceled(DownLoadFileTable.FileEntity entity) {
        synchronized (this.lock) {
            for (DownloadListener listener : this.listeners)
                if (listener != null) {
                    listener.onCanceled(entity);
                }
            return;
        }
    }

    /* 提示权限申请框 */
    private void showPermissionDialog() {
        // The dialog is shown on MPREpubReader's top activity. The positive button passes action 1
        // and the negative button passes action 2, each with this manager.
        AlertDialog.Builder builder = new AlertDialog.Builder(MPREpubReader.getInstance().getTopActivity());
        builder.setTitle(R.string.permission_request_title);
        builder.setMessage(R.string.rw_permission_request_msg);

        builder.setPositiveButton(R.string.enter, new DialogButtonListener(this, 1));

        builder.setNegativeButton(R.string.reject, new DialogButtonListener(this, 2));

        AlertDialog permissionAlertDialog = builder.show();
        permissionAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        permissionAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
    }

    public final void pauseTask(DownLoadFileTable.FileEntity entity) {
        // Clears running on the first task with the same URL without setting cancelled.
        // isTaskPaused therefore stays false, while hasRunnableTask stops counting that task. A
        // null entity or URL does nothing.
        synchronized (this.lock) {
            if ((entity == null) || (entity.fileDownUrl == null))
                return;
            Iterator<DownloadTask> taskIterator = this.tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext())
                    break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) || !task.fileEntity.fileDownUrl.equals(entity.fileDownUrl))
                    continue;
                task.running = false;
                break;
            }
            return;
        }
    }

    /**
     * Replaces any older task for the same URL and keeps its paused flag, so one URL has at most
     * one entry. It takes lock, which startTask already holds when it calls it.
     */
    public final void addTask(DownloadTask task) {
        synchronized (this.lock) {
        if ((task.fileEntity != null) && (task.fileEntity.fileDownUrl != null)) {
            Iterator<DownloadTask> taskIterator = this.tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext())
                    break;
                DownloadTask downloadTask = taskIterator.next();
                if (task.fileEntity.fileDownUrl.equals(downloadTask.fileEntity.fileDownUrl)) {
                    task.cancelled = downloadTask.cancelled;
                    this.tasks.remove(downloadTask);
                    break;
                }
            }
        }
        // A task without an entity or URL is appended without replacing anything, so several such
        // tasks can pile up.
        this.tasks.add(task);
        }
    }

    /**
     * The size check happens outside the monitor. Each entry gets a fresh task through startTask,
     * then the list is cleared, so entries are started once only. The paused task is dropped
     * first, so the fresh one does not keep the pause that pauseAllTasks set.
     */
    public final void startPendingTasks() {
        if (pendingEntries.size() > 0)
            synchronized (pendingEntries) {
                for (DownLoadFileTable.FileEntity entity : pendingEntries) {
                    removeTask(entity.fileDownUrl);
                    startTask(entity);
                }
                pendingEntries.clear();
            }
    }

    public final void resumeTask(DownLoadFileTable.FileEntity entity) {
        // Clears cancelled and resubmits each task object whose URL matches. There is no break,
        // but addTask keeps at most one task per URL. An unknown URL does nothing.
        synchronized (this.lock) {
            if (entity.fileDownUrl == null) return;
            Iterator<DownloadTask> taskIterator = tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext()) break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) ||
                        !task.fileEntity.fileDownUrl.equals(entity.fileDownUrl)) continue;
                task.cancelled = false;
                threadPool.execute(task);
            }
            return;
        }
    }

    public final ArrayList getListeners() {
        // Returns the live list, not a copy; the notify methods iterate this same list.
        return listeners;
    }

    public final boolean isTaskPaused(DownLoadFileTable.FileEntity entity) {
        // Returns the cancelled flag of the first task with that URL. An unknown URL gives false,
        // the same answer as for a task that is not paused.
        synchronized (this.lock) {
            if (entity.fileDownUrl == null) return false;
            Iterator<DownloadTask> taskIterator = tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext()) break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) ||
                        !task.fileEntity.fileDownUrl.equals(entity.fileDownUrl)) continue;
                return task.cancelled;
            }
            return false;
        }
    }

    /**
     * True when at least one task has an entity and is both not paused and active. This method
     * reads tasks while holding lock.
     */
    public final boolean hasRunnableTask() {
        synchronized (this.lock) {
        if ((tasks == null) || (tasks.size() <= 0)) return false;
        Iterator<DownloadTask> taskIterator = tasks.iterator();
        while (true) {
            if (!taskIterator.hasNext()) break;
            DownloadTask task = taskIterator.next();
            if ((task.fileEntity != null) && !task.cancelled && task.running)
                return true;
        }
        return false;
        }
    }

    public final boolean containsUrl(String url) {
        synchronized (this.lock) {
            boolean contains = false;
            Iterator<DownloadTask> taskIterator = tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext()) break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) ||
                        !task.fileEntity.fileDownUrl.equals(url)) continue;
                contains = true;
                break;
            }
            return contains;
        }
    }

    public final boolean containsFileId(String fileId) {
        // Tasks with an empty fileId never match, so an empty or null argument returns false.
        synchronized (this.lock) {
            boolean contains = false;
            Iterator<DownloadTask> taskIterator = tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext()) break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) ||
                        TextUtils.isEmpty(task.fileEntity.fileId) ||
                        !task.fileEntity.fileId.equals(fileId)) continue;
                contains = true;
                break;
            }
            return contains;
        }
    }

    /**
     * Locks pendingEntries and then lock. It queues each entity for startPendingTasks and marks
     * its task paused; calling it twice queues the same entity twice.
     */
    public final void pauseAllTasks() {
        synchronized (this.pendingEntries) {
            synchronized (this.lock) {
            if (this.tasks.size() > 0) {
                Iterator<DownloadTask> taskIterator = tasks.iterator();
                while (taskIterator.hasNext()) {
                    DownloadTask task = taskIterator.next();
                    if (task.fileEntity != null) {
                        pendingEntries.add(task.fileEntity);
                        task.cancelled = true;
                    }
                }
            }
            return;
            }
        }
    }

    public final void stopTask(DownLoadFileTable.FileEntity entity) {
        // Sets cancelled on the first matching task and keeps it in tasks, so resumeTask can later
        // clear the flag and resubmit the same task.
        synchronized (this.lock) {
            if (entity.fileDownUrl == null) return;
            Iterator<DownloadTask> taskIterator = this.tasks.iterator();
            while (true) {
                if (!taskIterator.hasNext()) break;
                DownloadTask task = taskIterator.next();
                if ((task.fileEntity == null) ||
                        !task.fileEntity.fileDownUrl.equals(entity.fileDownUrl)) continue;
                task.cancelled = true;
                break;
            }
            return;
        }
    }

    public final void clearListeners() {
        // After this, notify calls reach no one until addListener runs again.
        synchronized (this.lock) {
            if ((this.listeners != null) && (this.listeners.size() > 0))
                this.listeners.clear();
            return;
        }
    }

    /**
     * 删除监听
     */
    public final void removeListener(DownloadListener listener) {
        synchronized (this.lock) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * 添加下载监听
     */
    public final void addListener(DownloadListener listener) {
        // There is no duplicate check, so a listener added twice receives each event twice.
        synchronized (this.lock) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * 开始下载任务
     */
    public final void startTask(DownLoadFileTable.FileEntity entity) {
        // An empty URL is ignored. Lock is held across execute and addTask, so any lock-taking
        // call here, including one from the pool thread, waits until addTask has recorded the
        // task.
        synchronized (this.lock) {
            if ((entity != null) && !entity.fileDownUrl.equals("")) {
                DownloadTask task = new DownloadTask(this);
                task.fileEntity = entity;
                currentTask = task;
                Context mContext = MPREpubReader.getInstance().getApplicationContext();
                // Without the permission the task is neither submitted nor added to tasks.
                if (XXPermissions.isGrantedPermission(mContext, PermissionLists.getManageExternalStoragePermission())) {
                    threadPool.execute(currentTask);
                    addTask(currentTask);
                } else {
                    showPermissionDialog();
                }

            }
            return;
        }
    }

    /**
     * Clears running on every task, so hasRunnableTask returns false until some task sets running
     * again. The cancelled flags are left as they are.
     */
    public final void resetRunningFlags() {
        synchronized (lock) {
            Iterator<DownloadTask> taskIterator = tasks.iterator();
            while (taskIterator.hasNext()) {
                taskIterator.next().running = false;
            }
        }
    }
}
