/*
 * Application singleton holding app-wide state. onCreate stores the instance and calls init only
 * once the privacy preference is agreed. init does the heavy setup only in the main process:
 * caches, directories, message DAOs, the notify service and the speech SDK. It sets up the logger,
 * connectivity receiver, event tracking and lifecycle callbacks in whichever process runs it.
 * Activities are tracked in activityStack, which the exit, finish and lookup methods walk, and
 * login screens are kept in a separate list closed by refreshLoginState. sendMessage forwards chat
 * messages to the bound XMPP service, and getUnreadMessageCount sums three message stores.
 */
package com.lorvolin.mprepubreader.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.RemoteException;
import android.support.mdroid.cache.CacheStore;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import app.audio.FileUtils;
import app.audio.MessageProcessor;
import app.database.ActionUpdateDao;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import tracking.EventTracker;
import xmpp.ipc.XmppCallback;
import xmpp.ipc.XmppService;

import com.iflytek.cloud.SpeechUtility;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.activity.PrivateMessageActivity;
import com.lorvolin.mprepubreader.aidl.Message;
import com.lorvolin.mprepubreader.reader.notify.ReaderNotifyService;
import com.lorvolin.mprepubreader.service.BackUploadService;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MPREpubReader extends MultiDexApplication {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MPREpubReader instance;
    /**
     * Written and read through synchronized accessors; volatile also makes any direct read see the
     * latest value.
     */
    private volatile Activity currentActivity;
    /**
     * Holds activities added with addActivity. Duplicates are not checked, so the same activity
     * can appear twice, and each removal drops only one occurrence.
     */
    LinkedList activityStack = new LinkedList();
    private android.support.mdroid.cache.BitmapFileCache fileCache;
    private CacheStore dataCache;
    private ActionUpdateDao secondStore;
    public MessageActivity messageActivity;
    public MediaPlayer mediaPlayer;
    public boolean footprintsLoaded = false;
    public boolean needUpdateService = false;
    public boolean jumpToShelf = false;
    public boolean reloadFootprints = false;
    // True while ReaderOpenTask syncs a book's notes.
    public boolean syncing = false;

    /**
     * Null until a service is bound; sendMessage and exitApp check it before each use.
     */
    public XmppService remoteService = null;
    public MessageProcessor notifier;
    /**
     * Receives message 101, which sendMessage schedules when no service is bound.
     */
    Handler handler = new ReaderHandler(this);

    public PrivateMessageActivity privateMessageActivity;
    private ReaderTableDao firstStore;
    private ReaderTableDao thirdStore;
    /**
     * Login screens added with addLoginActivity and closed by refreshLoginState or
     * removeLoginActivity.
     */
    private LinkedList finishingActivities = new LinkedList();
    public ServiceConnection serviceConnection = new ReaderServiceConnection(this);
    public XmppCallback callback = new ReaderRemoteCallback(this);
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this, 1);

    public static MPREpubReader getInstance() {
        return instance;
    }

    public final void addLoginActivity(Activity activity) {
        this.finishingActivities.add(activity);
    }

    public final synchronized void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public final synchronized Activity getCurrentActivity() {
        return this.currentActivity;
    }

    /**
     * Prefers the recorded current activity. Otherwise it takes the class name of the top activity
     * of the most recent running task and returns the first tracked activity of that class, or
     * null when none matches.
     */
    public final Activity getTopActivity() {
        if (getCurrentActivity() != null) {
            return getCurrentActivity();
        }
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        String topClassName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        if (this.activityStack.size() > 0) {
            Iterator it = this.activityStack.iterator();
            while (it.hasNext()) {
                Activity activity = (Activity) it.next();
                if (activity.getComponentName().getClassName().equals(topClassName)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public final android.support.mdroid.cache.BitmapFileCache getFileCache() {
        return this.fileCache;
    }

    /**
     * The three stores are set only by init in the main process, so this must not run before that.
     * Each count is for the current user id, and the result is their sum; for example, 2 system
     * messages, 0 action updates and 5 private messages give 7.
     */
    public final int getUnreadMessageCount() {
        int unReadNumberInThirdstore;
        int unReadNumberInSecondstore;
        int unReadNumberInFirststore;
        AppPrefs.getInstance().getClass();
        unReadNumberInFirststore = this.firstStore.getUnreadCount(AppPrefs.getUserId());
        AppPrefs.getInstance().getClass();
        unReadNumberInSecondstore = this.secondStore.countUnread(AppPrefs.getUserId());
        AppPrefs.getInstance().getClass();
        unReadNumberInThirdstore = this.thirdStore.getUnreadCount(AppPrefs.getUserId());
        return (unReadNumberInFirststore + unReadNumberInSecondstore) + unReadNumberInThirdstore;

    }

    public static final int appState = 0;
    /**
     * Until the privacy preference is true, nothing beyond storing the instance is set up; init is
     * public, so it can run later.
     */
    public final void onCreate() {
        super.onCreate();
        instance = this;
        boolean checkPrivacy = this.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false);
        if (checkPrivacy) {
            this.init();
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so tracking cannot rely on being stopped here.
     */
    public final void onTerminate() {
        super.onTerminate();
        EventTracker.stop();
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    public final MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public final void init() {
        QbInitCallback qbInitCallback = new QbInitCallback();
        QbSdk.initX5Environment(this.getApplicationContext(), qbInitCallback);
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = null;

        // Finds this process's name by matching its pid. The name stays null when the list is null
        // or has no match, and the main-process setup is then skipped.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == android.os.Process.myPid()) {
                    currentProcessName = appProcess.processName;
                }
            }
        }

        // Heavy initialisation only runs in the main process
        if (currentProcessName != null && "com.lorvolin.mprepubreader".equals(currentProcessName)) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
            android.support.mdroid.cache.AgreementSpan config = new android.support.mdroid.cache.AgreementSpan();
            config.compressFormat = Bitmap.CompressFormat.JPEG;
            config.compressQuality = 90;
            // The memory cache is a sixteenth of the heap limit, capped at 8 MB. A 256 MB heap
            // gives 16 MB, which is capped to 8 MB, while a 64 MB heap gives 4 MB.
            config.memoryCacheSize = (int) Math.min((Runtime.getRuntime().maxMemory() / 16), 8 * 1024 * 1024);
            this.fileCache = new android.support.mdroid.cache.BitmapFileCache(this, config);
            this.dataCache = new CacheStore(this);
            AppEnvironment.initServerEnvironment();
            FileUtils.ensureParentDir(
                    AppEnvironment.getCacheBasePath() + this.getString(R.string.dir) + this.getString(R.string.logo_dir) + "/");
            FileUtils.ensureParentDir(AppEnvironment.notePicsDir);
            FileUtils.ensureParentDir(AppEnvironment.coverDir);
            FileUtils.ensureParentDir(AppEnvironment.noteSoundDir);
            FileUtils.ensureParentDir(AppEnvironment.noteVideoDir);
            FileUtils.ensureParentDir(AppEnvironment.errorLogDir);
            FileUtils.ensureParentDir(AppEnvironment.apkDir);
            this.firstStore = DatabaseManager.getInstance().getSystemMessageDao();
            this.secondStore = DatabaseManager.getInstance().getActionUpdateDao();
            DatabaseManager.getInstance().getPrivateSessionDao();
            this.thirdStore = DatabaseManager.getInstance().getPrivateMessageDao();
            this.notifier = new MessageProcessor(this);

            startService(new Intent(this, ReaderNotifyService.class));
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        }
        // Everything from here runs in every process that reaches init, not only the main one.
        Logger.addLogAdapter(new AndroidLogAdapter());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        FileUtils.registerExportedReceiver(this, this.connectivityReceiver, filter);
        EventTracker.start();
        registerActivityLifecycleCallbacks(new ReaderPageController(this));
    }

    /**
     * Acts only on activities registered as login screens; an activity already finishing is not
     * finished again.
     */
    public final void removeLoginActivity(Activity activity) {
        if (activity != null) {
            if (this.finishingActivities.contains(activity)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                this.finishingActivities.remove(activity);
            }
        }
    }

    /**
     * Calls the bound service if there is one and stops BackUploadService. It then finishes every
     * tracked activity, clears the list and kills its own process. A RemoteException is only
     * printed, so the exit always continues.
     */
    public final void exitApp() {

        try {
            if (remoteService != null) {
                remoteService.disconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            if (MPREpubReader.getInstance().remoteService != null) {
                MPREpubReader.getInstance().remoteService.connect();
            }
            MPREpubReader.getInstance().stopService(new Intent(MPREpubReader.getInstance(), BackUploadService.class));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopService(new Intent(this, BackUploadService.class));
        Iterator it = this.activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            activity.finish();

        }
        this.activityStack.clear();
        // No code after this call runs, since the process ends here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Finishes the activity as well as forgetting it; null or untracked activities are ignored.
     */
    public final void removeActivity(Activity activity) {
        if (activity != null && this.activityStack.contains(activity)) {
            activity.finish();
            this.activityStack.remove(activity);
        }
    }

    /**
     * Compares fully qualified class names, so the argument must be in that form.
     */
    public final boolean isActivityRunning(String name) {
        Iterator it = this.activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            if (name.equals(activity.getClass().getName())) {

                return true;
            }

        }
        return false;
    }

    /**
     * Only the first tracked activity of that class is finished. Returning right after the remove
     * stops the iteration over a list that was just changed, which would otherwise throw
     * ConcurrentModificationException.
     */
    public final void finishActivityByName(String name) {
        Iterator it = this.activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            if (activity.getClass().getName().equals(name)) {
                activity.finish();
                this.activityStack.remove(activity);
                return;
            }
        }
    }

    /**
     * Starts the named activity in a fresh task, so every tracked activity of the old task goes
     * (used after a server environment switch).
     */
    public final void restartActivity(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final void addActivity(Activity activity) {
        this.activityStack.add(activity);
        activity.getClass();
    }

    // Login finished: closes the login screens registered with addLoginActivity.
    public final void refreshLoginState() {
        // Activities already finishing are skipped, and then the whole list is cleared.
        Iterator it = this.finishingActivities.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        this.finishingActivities.clear();
    }

    /**
     * Without a bound service the message is not passed on here; instead the handler receives
     * message 101 after 1000 ms and a toast is shown. A RemoteException is printed and not retried
     * here.
     */
    public final void sendMessage(Message message) {
        try {
            if (this.remoteService != null) {
                this.remoteService.sendMessage(message);
            } else {
                this.handler.sendEmptyMessageDelayed(101, 1000);
                Toast.makeText(this, R.string.restart_service, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final CacheStore getModelCache() {
        return this.dataCache;
    }

    /**
     * Keeps every tracked activity whose class matches the argument's, including other instances
     * of that class, and finishes the rest. Finished ones are gathered first and removed after the
     * loop, since removing inside the iterator loop would throw ConcurrentModificationException. A
     * null argument finishes nothing, but the two flags are reset either way.
     */
    public final void finishOtherActivities(Activity activity) {
        if (activity != null) {
            ArrayList<Activity> temp = new ArrayList();
            Iterator it = this.activityStack.iterator();
            while (it.hasNext()) {
                Activity item = (Activity) it.next();
                if (!item.getClass().getName().equals(activity.getClass().getName())) {
                    item.finish();
                    temp.add(item);
                }
            }
            this.activityStack.removeAll(temp);
        }
        this.footprintsLoaded = false;
        this.jumpToShelf = false;

    }
}
