/*
 * Coordinates getting a book onto the device and opening it. requestBook first makes sure a
 * private key is stored for the user, then a license for the book, and then starts, resumes or
 * stops the file download through the shared DownloadManager. Key and license requests go out
 * through LicenseRequests, each with a main-looper handler. verifyLicense and parseLicense take a
 * received key or license reply and continue that chain. Per-book DownloadCallback listeners in
 * callbacks hear each step, and pendingIds stops a book from being requested twice. The license
 * field is shared state that requestBook sets and that saveReadRecord and startDownload read.
 */
package download.ui;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.audio.FileUtils;
import app.download.DownloadFileUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.note.parser.LicenseRequests;
import app.settings.AppPrefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.epubreader.entity.CommonUtils;

import viewutil.DisplayUtils;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadListener so it can register with DownloadManager. Registration is lazy, in
 * addCallback and startDownload, and each checks getListeners first so this instance is added only
 * once.
 */
public final class BookDownloadManager implements DownloadListener {

    /**
     * Holds the shared instance built by getInstance. The field is public and assignable, so
     * setting it to null makes the next getInstance call build a fresh manager with empty
     * callbacks and pendingIds.
     */
    public static BookDownloadManager instance;
    int state = 2;
    /**
     * Most recent license for the book being handled. requestBook sets it from the database
     * (possibly to null), and parseLicense sets it from a server reply. saveReadRecord and
     * startDownload read it, so it must be non-null before either runs.
     */
    public LicenseEntity license;
    /**
     * Maps a book id (String) to its DownloadCallback. A key may map to null after detachListener,
     * and every lookup checks for null before calling.
     */
    public androidx.collection.ArrayMap callbacks;
    /**
     * Book ids with a key or license request in flight. isNotPending checks it; onPurchaseFailed
     * and onBookFailed remove one id; clearRequest and detachListener empty it entirely.
     */
    public HashSet pendingIds;
    /**
     * Gets every DownloadManager event that the on* listener methods turn into messages, so those
     * events are handled on the main looper.
     */
    private Handler callbackHandler = new DownloadHandler(this, Looper.getMainLooper(), 0);
    /**
     * Given to the private-key request sent from requestBook.
     */
    private Handler licenseHandler = new DownloadHandler(this, Looper.getMainLooper(), 2);
    /**
     * Given to the license request sent from requestPurchase.
     */
    private Handler requestHandler = new DownloadHandler(this, Looper.getMainLooper(), 1);
    /**
     * Comes from getLicenseDao, so saveReadRecord upserts into the license store despite the field
     * name.
     */
    private ReaderTableDao readRecordDao;
    private ReaderTableDao downloadDao;
    /**
     * Reads the size of a cached download by its URL. isDownloaded compares it with the recorded
     * size, and requestBook tests it against zero.
     */
    private DownloadFileUtils fileSizeHelper;
    /**
     * Weak reference to the application context, used to start activities and read strings.
     * Activities are started from a non-Activity context here, so every Intent launched through it
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    private WeakReference contextRef;

    /**
     * Private, so instances come only from getInstance. The null checks always pass here because
     * the fields start null, so each DAO and the size helper are created once.
     */
    private BookDownloadManager() {
        this.callbacks = new androidx.collection.ArrayMap();
        this.pendingIds = new HashSet();
        if (readRecordDao == null) {
            readRecordDao = DatabaseManager.getInstance().getLicenseDao();
        }

        if (downloadDao == null) {
            downloadDao = DatabaseManager.getInstance().getDownloadFileDao();
        }

        if (fileSizeHelper == null) {
            fileSizeHelper = new DownloadFileUtils();
        }

        this.contextRef = new WeakReference(MPREpubReader.getInstance().getApplicationContext());
    }

    /**
     * Drops the callback for bookId when the map is non-empty and the id is not empty. It then
     * clears every pending id, not only this book's.
     */
    private void clearRequest(String bookId) {
        if (callbacks != null && callbacks.size() > 0 && !TextUtils.isEmpty(bookId)) {
            this.callbacks.remove(bookId);
        }

        this.pendingIds.clear();
    }

    /**
     * Upserts the current license, with the preference user id, into the license table. The
     * returned count is treated as success in parseLicense only when it is greater than zero.
     */
    private long saveReadRecord() {
        if (readRecordDao == null) {
            readRecordDao = DatabaseManager.getInstance().getLicenseDao();
        }

        HashMap params = new HashMap();
        params.put("user_id", AppPrefs.getInstance().getUserId());
        params.put("book_id", license.bookId);
        params.put("book_key", license.bookKey);
        params.put("type", license.type);
        params.put("start_point", license.start_point);
        params.put("end_point", license.end_point);
        params.put("percent", license.percent);
        params.put("start_date", license.start_date);
        params.put("end_date", license.end_date);
        params.put("start_time", license.start_time);
        params.put("end_time", license.end_time);
        params.put("in_free_time", license.in_free_time);
        params.put("book_download_path", license.bookDownLoadPath);
        params.put("book_md5", license.book_md5);

        long count = this.readRecordDao.upsertRecord(params);

        return count;
    }

    /**
     * Starts a new task for license.bookDownLoadPath, or toggles an existing one: a paused task is
     * resumed and a running task is stopped. The FileEntity is keyed by the session user and the
     * book id.
     */
    private void startDownload(ReadHistoryEntity info) {
        // When isFastClick(600L) returns true, nothing is started or stopped and only a toast is
        // shown.
        if (!DisplayUtils.isFastClick(600L)) {
            if (info == null) {
                ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
            } else if (!DownloadManager.getInstance().containsUrl(license.bookDownLoadPath)) {
                if (!DownloadManager.getInstance().getListeners().contains(this)) {
                    DownloadManager.getInstance().addListener(this);
                }

                DownLoadFileTable.FileEntity f = new DownLoadFileTable.FileEntity();
                f.fileDownUrl = license.bookDownLoadPath;
                f.userId = CommonUtils.getSessionValue();
                f.fileId = info.bookId;
                if (!TextUtils.isEmpty(info.bookName)) {
                    f.fileName = info.bookName;
                }

                // The callback hears onDownloadPrepared before startTask, so it is notified before
                // any DownloadManager event for this task is posted.
                if (callbacks.getOrDefault(info.bookId, null) != null) {
                    ((DownloadCallback) callbacks.getOrDefault(info.bookId, null)).onDownloadPrepared(info);
                }

                DownloadManager.getInstance().startTask(f);
                // isDownLoadIng is set only when the book has a name, so a nameless book stays
                // unmarked even though its task was started.
                if (!TextUtils.isEmpty(info.bookName)) {
                    ToastUtils.show(MPREpubReader.getInstance().getString(R.string.start_download) + info.bookName);
                    info.isDownLoadIng = true;
                }
            } else {
                // A paused task resumes, and the listener is added again in case detachListener
                // removed it. A running task is stopped, so a second tap on a downloading book
                // halts it.
                info.isDownLoadIng = false;
                DownLoadFileTable.FileEntity f = new DownLoadFileTable.FileEntity();
                f.fileDownUrl = license.bookDownLoadPath;
                f.userId = CommonUtils.getSessionValue();
                f.fileId = info.bookId;
                if (!TextUtils.isEmpty(info.bookName)) {
                    f.fileName = info.bookName;
                }

                if (DownloadManager.getInstance().isTaskPaused(f)) {
                    DownloadManager.getInstance().resumeTask(f);
                    if (callbacks.getOrDefault(info.bookId, null) != null) {
                        ((DownloadCallback) callbacks.getOrDefault(info.bookId, null)).onDownloadPrepared(info);
                    }

                    if (!DownloadManager.getInstance().getListeners().contains(this)) {
                        DownloadManager.getInstance().addListener(this);
                    }
                } else {
                    DownloadManager.getInstance().stopTask(f);
                }
            }
        } else {
            ToastUtils.show(R.string.do_pinfan, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Copies the display and reading fields a reader activity needs. book_local_path becomes
     * localBookPath; other ReadHistoryEntity fields such as bookType are not carried over.
     */
    private static BookEntity toBookEntity(ReadHistoryEntity info) {
        BookEntity book = new BookEntity();
        book.bookId = info.bookId;
        book.bookAuthor = info.bookAuthor;
        book.bookDes = info.bookDes;
        book.bookImage = info.bookImage;
        book.bookPerface = info.bookPerface;
        book.bookProductTime = info.bookProductTime;
        book.bookName = info.bookName;
        book.localBookPath = info.book_local_path;
        book.last_read_cfi = info.last_read_cfi;
        book.read_progress = info.read_progress;
        book.isLocal = info.isLocal;
        book.takeOffFlag = info.takeOffFlag;
        return book;
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same one after that.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            instance = new BookDownloadManager();
        }

        return instance;
    }

    /**
     * Entry point for fetching a book. Without a stored private key, it requests one. With a key
     * but no license, it requests a license. With both, it checks the download record and the
     * network, then calls startDownload.
     */
    final void requestBook(ReadHistoryEntity book) {
        ReaderTableDao deviceDao = DatabaseManager.getInstance().getPrivateKeyDao();

        String privateKey = deviceDao.getPrivateKey(AppPrefs.getInstance().getUserId());
        // Overwritten on every call, before any branch, with the stored license for the session
        // user and this book, or with null. Later steps read this value.
        license = DatabaseManager.getInstance().getLicenseDao().getLicense(CommonUtils.getSessionValue(), book.bookId);
        // No private key is stored, so one must be fetched first. A book already pending is turned
        // away by isNotPending.
        if (TextUtils.isEmpty(privateKey)) {
            boolean notPending = this.isNotPending(book);
            Context context = null;
            if (notPending) {
                if (this.contextRef == null) {
                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                    }

                    ToastUtils.show(R.string.down_load_fial, Toast.LENGTH_SHORT);
                } else if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                    }
                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 6));
                } else {
                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onDownloadPrepared(book);
                    }
                    JSONObject params = new JSONObject();

                    try {
                        params.put("user_id", AppPrefs.getInstance().getUserId());
                        params.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 7));

                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onRequestStart(book);
                    }

                    // The id is marked pending before the request goes out, so a second tap during
                    // the request is caught by isNotPending.
                    this.pendingIds.add(book.bookId);
                    context = (Context) this.contextRef.get();
                    LicenseRequests.requestPrivateKeyWithHistory(params, this.licenseHandler, book);
                }
            }
        } else {
            // A key exists but this book has no license, so requestPurchase asks for one unless a
            // request is already pending.
            if (license == null) {
                boolean notPending = this.isNotPending(book);
                if (notPending) {
                    requestPurchase(book);
                }
            } else {
                // Key and license both exist, so the download record and the network state decide
                // the next step.
                ReaderTableDao dao2 = DatabaseManager.getInstance().getDownloadFileDao();
                String userId = CommonUtils.getSessionValue();
                DownLoadFileTable.FileEntity f = dao2.getDownloadFileDetails(book.bookId, userId);

                if (this.fileSizeHelper == null) {
                    this.fileSizeHelper = new DownloadFileUtils();
                }

                // Offline with no download record: there is nothing to resume, so the callback
                // gets onFailed.
                if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()) && f == null) {
                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                    }
                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 3));
                } else if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()) || f.fileDownLoadState.equals("1")) {
                    // Offline with a record in state "1" but a cache size of zero or less fails.
                    // Offline with a non-empty cache falls through to startDownload.
                    if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()) && f.fileDownLoadState.equals("1") && this.fileSizeHelper.getCacheFileSize(f.fileDownUrl) <= 0L) {
                        if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                            ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                        }
                        MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 5));
                        return;
                    }

                    startDownload(book);
                } else {
                    // Offline with a record whose state is not "1".
                    if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                        ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                    }

                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 4));
                }
            }
        }
    }

    /**
     * Returns false when book's id is already in pendingIds, and true otherwise, including for a
     * null book.
     */
    private boolean isNotPending(ReadHistoryEntity book) {
        boolean notPending = true;

        // break search leaves the labelled block at the first match and skips the reset to true
        // after the loop.
        search:
        if (book != null) {
            String id;
            for (Object item : this.pendingIds) {
                id = (String) item;
                if (!TextUtils.isEmpty(id) && id.equals(book.bookId)) {
                    notPending = false;
                    break search;
                }
            }

            notPending = true;
        }

        // For a duplicate, the callback is told onRequestStart again. No new request is sent.
        if (!notPending) {
            ToastUtils.show(R.string.do_data_wait, Toast.LENGTH_SHORT);
            if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onRequestStart(book);
            }
        }

        return notPending;
    }

    /**
     * Sends a license request for the book with the user id, goods and content ids, and terminal
     * type and serial. The requestHandler gets the reply, and the book id stays pending until a
     * failure path removes it.
     */
    private void requestPurchase(ReadHistoryEntity info) {
        if (contextRef == null) {
            if (info != null && callbacks.size() > 0) {
                if (callbacks.getOrDefault(info.bookId, null) != null) {
                    ((DownloadCallback) callbacks.getOrDefault(info.bookId, null)).onFailed(info.bookId);
                }

                // clearRequest also empties pendingIds for all books.
                clearRequest(info.bookId);
            }

            ToastUtils.show(R.string.down_load_fial, 0);
        } else {
            if (info == null) {
                ToastUtils.show(R.string.down_load_fial, 0);
            } else if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                if (callbacks != null && callbacks.size() > 0) {
                    if (callbacks.getOrDefault(info.bookId, null) != null) {
                        ((DownloadCallback) callbacks.getOrDefault(info.bookId, null)).onFailed(info.bookId);
                    }
                    clearRequest(info.bookId);
                }

                MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 1));
            } else {
                Context context = null;
                JSONObject params = new JSONObject();

                try {
                    params.put("user_id", AppPrefs.getInstance().getUserId());
                    params.put("goods_id", info.bookId);
                    String uid = info.contentId;
                    // A missing content id is sent as an empty string rather than left out.
                    params.put("content_id", TextUtils.isEmpty(uid) ? "" : uid);
                    params.put("p_version", "1");
                    params.put("terminal_type", FileUtils.getTerminalType());
                    params.put("terminal_serial", FileUtils.getDeviceSerial());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 2));
                if (callbacks.getOrDefault(info.bookId, null) != null) {
                    ((DownloadCallback) callbacks.getOrDefault(info.bookId, null)).onRequestStart(info);
                }

                // Marked pending before sending, so a repeated call is refused by isNotPending
                // while this request is in flight.
                pendingIds.add(info.bookId);
                context = (Context) contextRef.get();
                LicenseRequests.requestLicenseWithHistory(params, this.requestHandler, info);
            }
        }
    }

    /**
     * Handles a failed key or license step: the callback gets onRequestFailed, the id stops being
     * pending and a failure toast is shown, even for a null book.
     */
    final void onPurchaseFailed(ReadHistoryEntity book) {
        if (book != null) {
            if (this.callbacks.getOrDefault(book.bookId, null) != null) {
                ((DownloadCallback) this.callbacks.getOrDefault(book.bookId, null)).onRequestFailed(book);
            }

            // Removing the id lets a later requestBook for this book pass isNotPending.
            this.pendingIds.remove(book.bookId);
        }

        ToastUtils.show(R.string.down_load_fial, 0);
    }

    /**
     * Registers one callback per book id, and a second call for the same id replaces the first. An
     * empty id is not stored, but the listener is still registered.
     */
    public final void addCallback(String bookId, DownloadCallback callback) {
        if (!TextUtils.isEmpty(bookId)) {
            this.callbacks.put(bookId, callback);
        }

        if (!DownloadManager.getInstance().getListeners().contains(this)) {
            DownloadManager.getInstance().addListener(this);
        }
    }

    /**
     * The DownloadManager callbacks may arrive off the main thread. Each one is turned into a
     * message so that consumers receive it on the main looper. The what codes are 0 start, 1
     * progress, 2 failed, 4 completed and 6 paused, as the other download listeners send them.
     */
    @Override
    public final void onStarted(DownLoadFileTable.FileEntity f) {
        // obtainMessage takes a pooled Message that is already bound to callbackHandler.
        Message msg = this.callbackHandler.obtainMessage();
        msg.obj = f;
        msg.what = 0;
        this.callbackHandler.sendMessage(msg);
    }

    @Override
    public final void onCanceled(DownLoadFileTable.FileEntity f) {
        // A cancel uses what code 6, the same as pause, so handlers cannot tell the two apart by
        // code alone.
        Message msg = this.callbackHandler.obtainMessage();
        msg.obj = f;
        msg.what = 6;
        this.callbackHandler.sendMessage(msg);
    }

    @Override
    public final void onFailed(DownLoadFileTable.FileEntity f) {
        Message msg = this.callbackHandler.obtainMessage();
        msg.obj = f;
        msg.what = 2;
        this.callbackHandler.sendMessage(msg);
    }

    @Override
    public final void onProgress(DownLoadFileTable.FileEntity f) {
        Message msg = this.callbackHandler.obtainMessage();
        msg.obj = f;
        msg.what = 1;
        callbackHandler.sendMessage(msg);
    }

    /**
     * Opens a book by its bookType, compared ignoring case. pdf goes to PDFReadActivity, epub goes
     * to ReaderActivity, and any other type opens nothing.
     */
    public final void openBook(ReadHistoryEntity info) {
        if (this.contextRef == null) {
            if (info != null && this.callbacks.getOrDefault(info.bookId, null) != null) {
                ((DownloadCallback) this.callbacks.getOrDefault(info.bookId, null)).onFailed(info.bookId);
            }

            ToastUtils.show(R.string.down_load_fial, Toast.LENGTH_SHORT);
        } else {
            Intent intent;
            if (info.bookType.equalsIgnoreCase("pdf")) {
                BookEntity book = toBookEntity(info);
                // Writing system settings needs explicit permission from API 23 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite((Context) this.contextRef.get())) {
                    // Without the permission, the settings screen for this package opens instead
                    // of the reader. The book is not opened, so the user has to open it again
                    // after granting.
                    Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setData(Uri.parse("package:" + ((Context) this.contextRef.get()).getPackageName()));
                    // startActivity needs a new task when it is called
                    // from a non-Activity context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Context) this.contextRef.get()).startActivity(i);
                } else {
                    // The PDF reader gets the BookEntity under mBookEntity and mode STANDARD_MODE,
                    // the same extras as in openReadable and openBookWithDialog.
                    intent = new Intent((Context) this.contextRef.get(), PDFReadActivity.class);
                    intent.putExtra("mBookEntity", book);
                    intent.putExtra("mode", "STANDARD_MODE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Context) this.contextRef.get()).startActivity(intent);
                }
            } else if (info.bookType.equalsIgnoreCase("epub")) {
                BookEntity book = toBookEntity(info);
                this.openEpubReader(book);
            }
        }
    }

    @Override
    public final void onCompleted(DownLoadFileTable.FileEntity f) {
        // The shared license takes the finished file's save path before the completion message
        // is posted.
        if (this.license != null && f != null) {
            this.license.localSavePath = f.fileSavePath;
        }

        Message msg = this.callbackHandler.obtainMessage();
        msg.obj = f;
        msg.what = 4;
        this.callbackHandler.sendMessage(msg);
    }

    /**
     * Opens the PDF reader for a fully downloaded book. Otherwise it goes through requestBook when
     * online, or shows a network toast when offline.
     */
    public final void openReadable(ReadHistoryEntity info) {
        if (this.contextRef != null && info != null) {
            Intent intent;
            // A complete local file always opens in the PDF reader, whatever its bookType is.
            if (this.isDownloaded(info.bookId)) {
                intent = new Intent((Context) this.contextRef.get(), PDFReadActivity.class);
                intent.putExtra("mBookEntity", BookDownloadManager.toBookEntity(info));
                intent.putExtra("mode", "STANDARD_MODE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) this.contextRef.get()).startActivity(intent);
            } else if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                this.requestBook(info);
            } else {
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Like openReadable, but off Wi-Fi it asks the user before starting a download. The dialog is
     * built on the given Activity, because an AlertDialog needs an Activity window.
     */
    public final void openBookWithDialog(ReadHistoryEntity book, Activity a) {
        if (this.contextRef != null && book != null) {
            Intent intent;
            if (this.isDownloaded(book.bookId)) {
                intent = new Intent((Context) this.contextRef.get(), PDFReadActivity.class);
                intent.putExtra("mBookEntity", toBookEntity(book));
                intent.putExtra("mode", "STANDARD_MODE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Context) this.contextRef.get()).startActivity(intent);
            } else {
                if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                    ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);

                    return;
                }

                // On Wi-Fi, the download goes ahead without asking.
                boolean networkOk = FileUtils.isWifiConnected(MPREpubReader.getInstance());
                if (networkOk) {
                    this.requestBook(book);
                } else {
                    networkOk = DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance());
                    if (!networkOk) {
                        MPREpubReader.getInstance().getHandler().post(new ToastRunnable(BookDownloadManager.this, 0));
                        return;
                    }

                    // A book already marked as downloading goes straight to requestBook, without
                    // the dialog.
                    if (book.isDownLoadIng) {
                        this.requestBook(book);
                        return;
                    }

                    // Not on Wi-Fi: ask the user before downloading
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    View view = null;
                    Object service = MPREpubReader.getInstance().getSystemService("layout_inflater");
                    LayoutInflater inflater = (LayoutInflater) service;
                    // With no inflater available, the download goes ahead without asking.
                    if (inflater == null) {
                        this.requestBook(book);
                        return;
                    }

                    view = inflater.inflate(R.layout.custom_dialog_layout, null);
                    ((TextView) view.findViewById(R.id.content)).setText(((Context) this.contextRef.get()).getString(R.string.download_not_wifi_content));
                    TextView confirmView = (TextView) view.findViewById(R.id.confirm);
                    TextView cancelView = (TextView) view.findViewById(R.id.cancel);
                    confirmView.setText(((Context) this.contextRef.get()).getString(R.string.continue_1));
                    cancelView.setText(((Context) this.contextRef.get()).getString(R.string.cancel));
                    AlertDialog dialog = builder.create();
                    // The confirm listener gets both the dialog and the book; the cancel listener
                    // only dismisses the dialog.
                    confirmView.setOnClickListener(new HistoryConfirmListener(this, dialog, book));
                    cancelView.setOnClickListener(new DialogDismissListener(dialog));
                    // show comes before setContentView because AlertDialog builds its own content
                    // the first time it is shown, which would replace a view set earlier.
                    // setCancelable(false) means only the two buttons close it.
                    dialog.show();
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                }
            }
        } else {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
        }
    }

    /**
     * True only when a record in state "1" exists for the preference user and its cached file size
     * is positive and equal to the recorded fileSize. For example, a recorded "1048576" with
     * 1048576 cached bytes gives true; 524288 cached bytes gives false.
     */
    public final boolean isDownloaded(String bookId) {
        DownLoadFileTable.FileEntity f = this.downloadDao.getDownloadFile(bookId, AppPrefs.getInstance().getUserId());
        if (f != null) {
            if (f.fileDownLoadState.equals("1")) {
                long length = this.fileSizeHelper.getCacheFileSize(f.fileDownUrl);
                if (length > 0L) {
                    // fileSize is stored as text. A non-numeric value makes Long.valueOf throw
                    // NumberFormatException.
                    long fileSize = Long.valueOf(f.fileSize);
                    if (fileSize == length) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the license from the reply. book_id, book_key, book_url and the policy's type,
     * start_point, end_point and percent are required. The others default to empty. The license is
     * saved before the download starts, and a JSON error is reported through onBookFailed.
     */
    public final void parseLicense(ReadHistoryEntity book, String response) {
        try {
            // book_policy comes as a string that holds JSON, so it is parsed a second time. A
            // missing required key or malformed text throws JSONException into the catch.
            JSONObject responseJson = new JSONObject(response);
            String bookPolicy = responseJson.getString("book_policy");

            JSONObject policyJson = new JSONObject(bookPolicy);
            // The field is replaced before any required key is read, so a reply that fails
            // part-way leaves a partly filled license in place.
            license = new LicenseEntity();
            license.bookId = responseJson.getString("book_id");
            license.bookKey = responseJson.getString("book_key");
            license.bookDownLoadPath = responseJson.getString("book_url");
            license.book_md5 = responseJson.optString("book_md5");
            license.type = policyJson.getString("type");
            license.start_point = policyJson.getString("start_point");
            license.end_point = policyJson.getString("end_point");
            license.percent = policyJson.getString("percent");
            license.start_date = policyJson.optString("start_date");
            license.end_date = policyJson.optString("end_date");
            license.start_time = policyJson.optString("start_time");
            license.end_time = policyJson.optString("end_time");
            license.in_free_time = policyJson.optString("in_free_time");

            // The download starts only after the record is saved, and the book id is added to
            // pendingIds before startDownload.
            long ret = saveReadRecord();
            if (ret > 0) {
                pendingIds.add(book.bookId);
                startDownload(book);
            } else {
                onBookFailed(book);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onBookFailed(book);
        }
    }

    /**
     * Reports a failed license or download step. The callback gets onRequestFailed and then
     * onFailed, and the id stops being pending so the book can be requested again.
     */
    public final void onBookFailed(ReadHistoryEntity book) {
        if (book == null) {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
        } else {
            if (callbacks.getOrDefault(book.bookId, null) != null) {
                ((DownloadCallback) callbacks.getOrDefault(book.bookId, null)).onRequestFailed(book);
            }

            // Only the toast differs between offline and online. onFailed is sent in both branches
            // and once more after them.
            if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                if (callbacks.getOrDefault(book.bookId, null) != null) {
                    ((DownloadCallback) callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                }

                ToastUtils.show(R.string.not_notework, Toast.LENGTH_SHORT);
            } else {
                if (callbacks.getOrDefault(book.bookId, null) != null) {
                    ((DownloadCallback) callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
                }

                ToastUtils.show(R.string.download_fail, Toast.LENGTH_SHORT);
            }

            if (callbacks.getOrDefault(book.bookId, null) != null) {
                ((DownloadCallback) callbacks.getOrDefault(book.bookId, null)).onFailed(book.bookId);
            }

            pendingIds.remove(book.bookId);
        }
    }

    /**
     * Stores the private key for the preference user, then goes on to request a license. A zero
     * upsert result counts as failure and goes to onPurchaseFailed.
     */
    public final void verifyLicense(ReadHistoryEntity book, String privateKey) {
        ReaderTableDao deviceDao = DatabaseManager.getInstance().getPrivateKeyDao();
        HashMap params = new HashMap();
        params.put("user_id", AppPrefs.getInstance().getUserId());
        params.put("private_key", privateKey);
        // Here any non-zero result counts as success, unlike the greater-than-zero test in
        // parseLicense.
        if (deviceDao.upsertRecord(params) != 0L) {
            this.requestPurchase(book);
        } else {
            this.onPurchaseFailed(book);
        }

    }

    /**
     * Removes the given listener from DownloadManager and blanks this book's callback. Event
     * messages already queued on callbackHandler still reach the handler.
     */
    public final void detachListener(BookDownloadManager who, String bookId) {
        if (who != null) {
            DownloadManager.getInstance().removeListener(who);
        }

        if (callbacks != null && callbacks.size() > 0 && !TextUtils.isEmpty(bookId)) {
            int index = this.callbacks.indexOfKey(bookId);
            if (index >= 0) {
                // The key stays with a null value, so getOrDefault returns null and every lookup
                // skips this book until addCallback sets a new callback.
                this.callbacks.setValueAt(index, null);
            }
        }

        // Pending ids for every book are cleared, not only for bookId.
        pendingIds.clear();
    }

    /**
     * Starts ReaderActivity with the book and fromType 1. No type or download check is made, so
     * callers pass a book ready to read.
     */
    public final void openEpubReader(BookEntity book) {
        Intent intent = new Intent((Context) this.contextRef.get(), ReaderActivity.class);
        intent.putExtra("mBookEntity", book);
        intent.putExtra("fromType", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Context) this.contextRef.get()).startActivity(intent);
    }
}
