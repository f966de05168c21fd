/*
 * Presenter behind ReaderPreviewActivity that prepares a single-chapter preview. startLoading
 * reads the book from the intent, applies the background and checks the network and any cached
 * download. It then works through a chain: fetch the user's private key, then the chapter license,
 * then start the chapter download. Download callbacks for the matching chapter id become uiHandler
 * messages. The static helpers openBook, buildDecryptKey, ensureBookDirectory and restorePosition
 * work on the presenter's render controller and the static book paths, and release tears it all
 * down.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.download.DownloadFileUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.note.parser.LicenseRequests;
import viewutil.DisplayUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.util.encrypt.DecryptUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderPreviewPresenter implements ApplicationListener, DownloadListener {
    public BookEntity bookEntity;
    public RenderController renderController = null;
    /**
     * Both references are weak, so getActivity() and getHost() return null once the activity is
     * collected or release() clears them; callers dereference the result directly.
     */
    public WeakReference hostRef;
    public WeakReference activityRef;
    DisplayMetrics displayMetrics;
    /**
     * One handler class serves three roles: kind 0 receives the private-key response, kind 1 the
     * chapter license response, and kind 2 the download events posted by the DownloadListener
     * methods.
     */
    private Handler licenseHandler = new PreviewMessageHandler(this, 0);
    private Handler chapterHandler = new PreviewMessageHandler(this, 1);
    private Handler uiHandler = new PreviewMessageHandler(this, 2);
    private SharedPreferences settings;
    private OpenBookTask loadTask = null;
    LicenseEntity license;
    /**
     * Stays -1 until startLoading picks a drawable.
     */
    int backgroundRes = -1;
    RenderController.ControlEventListener controlListener = new PresenterControlListener(this);

    /**
     * Static, so these paths are shared by all presenter instances; bookDirPath is written by
     * ensureBookDirectory, and bookFilePath is read there and in openBook.
     */
    static String bookFilePath;

    static String bookDirPath;

    static void startTask(ReaderPreviewPresenter presenter) {
        // Starts at most one OpenBookTask per presenter; release() cancels the task but leaves the
        // field set, so later calls do nothing.
        if (presenter.loadTask == null) {
            presenter.loadTask = new OpenBookTask(presenter);
            presenter.loadTask.execute(new String[0]);
        }
    }

    // Derives the unpack directory from the book file path; returns false when it already exists.
    static boolean ensureBookDirectory(ReaderPreviewPresenter presenter, String path) {
        // The path argument is only tested for emptiness; the directory is the static bookFilePath
        // with its extension cut off, e.g. "/sd/books/ch3.epub" gives "/sd/books/ch3/". An empty
        // path or unmounted storage skips all of this and still returns true.
        if (!TextUtils.isEmpty(path) && Environment.getExternalStorageState().equals("mounted")) {
            String filePath = bookFilePath;
            int lastIndexOf = filePath.lastIndexOf(".");
            bookDirPath = filePath.substring(0, lastIndexOf) + File.separator;
            if (FileUtils.isDirectory(bookDirPath)) {
                return false;
            }
            FileUtils.ensureParentDir(bookDirPath);
        }
        return true;
    }

    /**
     * Returns null when no license is loaded. Otherwise the license's book key and the current
     * user's stored private key are decoded to bytes and passed with their lengths to
     * DecryptUtil.a. That call also gets a new 16-byte array and a one-element length array set to
     * 16, and the 16-byte array is returned.
     */
    static byte[] buildDecryptKey(ReaderPreviewPresenter presenter) {
        byte[] key = null;
        if (presenter.license != null) {
            String bookKey = presenter.license.bookKey;
            ReaderTableDao privateKeyDao = DatabaseManager.getInstance().getPrivateKeyDao();
            presenter.getActivity();
            AppPrefs.getInstance();
            String privateKey = privateKeyDao.getPrivateKey(AppPrefs.getUserId());
            byte[] bookKeyBytes = FileUtils.decodeKey(bookKey);
            byte[] privateKeyBytes = FileUtils.decodeKey(privateKey);
            key = new byte[16];
            int[] keyLength = new int[1];
            keyLength[0] = 16;
            DecryptUtil.a(privateKeyBytes, privateKeyBytes.length, bookKeyBytes, bookKeyBytes.length, key, keyLength);
        }
        return key;
    }

    static boolean openBook(ReaderPreviewPresenter presenter, int i, int i2, byte[] key) {
        // The render controller is created once and then reused, built from i, i2 and the screen
        // density; displayMetrics is set only in startLoading, so that must run first.
        if (presenter.renderController == null) {
            presenter.renderController = new RenderController(presenter.getActivity(), presenter.controlListener, i, i2, presenter.displayMetrics.density);
        }
        if (bookFilePath != null) {
            // A null key opens the file on its own; a key opens it with the directory bookDirPath
            // and mode value 1. With no book file path nothing is opened and false is returned.
            return key == null ? presenter.renderController.open(bookFilePath) : presenter.renderController.open(bookFilePath, bookDirPath, key, 1);
        }
        return false;
    }

    static void restorePosition(ReaderPreviewPresenter presenter, String cfi) {
        // Does nothing until settings are loaded by startLoading or applyReaderSettings. An
        // explicit cfi takes priority. Otherwise the saved one is read from
        // "pageSeekCfi_<bookId>_<userId>", e.g. book "42" and user "u7" give "pageSeekCfi_42_u7",
        // or from plain "pageSeekCfi" when no book is set.
        if (presenter.settings != null) {
            String seekCfi;
            if (TextUtils.isEmpty(cfi)) {
                SharedPreferences sharedPreferences = presenter.settings;
                StringBuilder keyBuilder = new StringBuilder().append("pageSeekCfi");
                StringBuilder suffixBuilder = new StringBuilder();
                if (presenter.bookEntity != null) {
                    suffixBuilder.append("_").append(presenter.bookEntity.bookId);
                    suffixBuilder.append("_");
                    presenter.getActivity();
                    AppPrefs.getInstance();
                    suffixBuilder.append(AppPrefs.getUserId());
                }
                seekCfi = sharedPreferences.getString(keyBuilder.append(suffixBuilder.toString()).toString(), "");
            } else {
                seekCfi = cfi;
            }
            // With a saved position the controller jumps there; without one it only redraws the
            // current page. Both cases then tell the host that scrolling has finished, and neither
            // runs without a render controller.
            if (StringUtils2.isNotEmpty(seekCfi)) {
                if (presenter.renderController != null) {
                    presenter.renderController.gotoPositionWithCFI(seekCfi);
                    ((ReaderPreviewActivity) presenter.getHost()).finishScroll();
                    return;
                }
                return;
            } else if (presenter.renderController != null) {
                presenter.renderController.redraw();
                ((ReaderPreviewActivity) presenter.getHost()).finishScroll();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Only weak references are kept, so the presenter does not keep the activity alive; several
     * methods cast the host to ReaderPreviewActivity.
     */
    public ReaderPreviewPresenter(Activity activity, PreviewExitListener previewExitListener) {
        this.activityRef = new WeakReference(activity);
        this.hostRef = new WeakReference(previewExitListener);
    }

    final Activity getActivity() {
        return (Activity) this.activityRef.get();
    }

    final PreviewExitListener getHost() {
        return (PreviewExitListener) this.hostRef.get();
    }

    /**
     * Writes the current license as a row for this user, with numeric and date fields turned into
     * strings by concatenation. The upsert result is returned, and onLicenseReceived treats a
     * non-zero result as a successful write.
     */
    private long saveReadingRecord() {
        ReaderTableDao licenseDao = DatabaseManager.getInstance().getLicenseDao();
        HashMap map = new HashMap();
        getActivity();
        AppPrefs.getInstance();
        map.put("user_id", AppPrefs.getUserId());
        map.put("book_id", this.license.bookId);
        map.put("book_key", this.license.bookKey);
        map.put("type", this.license.type + "");
        map.put("start_point", this.license.start_point + "");
        map.put("end_point", this.license.end_point + "");
        map.put("percent", this.license.percent + "");
        map.put("start_date", this.license.start_date + "");
        map.put("end_date", this.license.end_date + "");
        map.put("start_time", this.license.start_time + "");
        map.put("end_time", this.license.end_time + "");
        map.put("in_free_time", this.license.in_free_time + "");
        map.put("book_download_path", this.license.bookDownLoadPath);
        map.put("book_md5", this.license.book_md5 + "");
        return licenseDao.upsertRecord(map);
    }

    private void saveDownloadRecord(BookEntity bookEntity) {
        // Skips the chapter when the download manager already knows its URL, so the same chapter
        // is not queued twice. The fileId built from book id and last read CFI is the id the
        // listener callbacks below filter on.
        if (!DownloadManager.getInstance().containsUrl(this.license.bookDownLoadPath)) {
            DownLoadFileTable.FileEntity fileEntity = new DownLoadFileTable.FileEntity();
            fileEntity.fileDownUrl = this.license.bookDownLoadPath;
            getActivity();
            fileEntity.userId = CommonUtils.getSessionValue();
            fileEntity.fileId = StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi);
            DownloadManager.getInstance().startTask(fileEntity);
        }
    }

    @Override
    public final void onStarted(DownLoadFileTable.FileEntity fileEntity) {
        // Every download callback ignores files other than this chapter by comparing fileId with
        // the id built from bookEntity. Matches are relayed to uiHandler with a what code: 0
        // started, 1 progress, 2 failed, 4 completed.
        if (fileEntity.fileId.equals(StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi))) {
            Message message = this.uiHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 0;
            this.uiHandler.sendMessage(message);
        }
    }

    @Override
    public final void onCanceled(DownLoadFileTable.FileEntity fileEntity) {
    }

    @Override
    public final void onFailed(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi))) {
            Message message = this.uiHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 2;
            this.uiHandler.sendMessage(message);
        }
    }

    @Override
    public final void onProgress(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi))) {
            Message message = this.uiHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 1;
            this.uiHandler.sendMessage(message);
        }
    }

    @Override
    public final void onCompleted(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi))) {
            if (this.license != null) {
                // The saved file location is put on the license before the completion message is
                // posted, so the handler can read it.
                this.license.localSavePath = fileEntity.fileSavePath;
            }
            Message message = this.uiHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 4;
            this.uiHandler.sendMessage(message);
        }
    }

    public final void release() {
        // Teardown order: cancel the loading task, drop pending UI messages so a late download
        // event does not reach a closing screen, free the render controller, detach from the
        // download manager, then clear both weak references. After this getActivity() returns
        // null.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.renderController != null) {
            this.renderController.delete();
            this.renderController = null;
        }
        DownloadManager.getInstance().resetRunningFlags();
        DownloadManager.getInstance().removeListener(this);
        if (this.hostRef != null) {
            this.hostRef.clear();
        }
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
    }

    public final void applyReaderSettings() {
        if (this.settings == null) {
            // Loads the private preference file if it is not loaded yet. renderController is not
            // null-checked, so it must already exist. Defaults are font size 1.2, background 0,
            // border 3 and spacing 3.
            this.settings = getActivity().getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }
        float f = this.settings.getFloat("fontsize", 1.2f);
        int i = this.settings.getInt("background", 0);
        this.renderController.setBackgroudResid(i);
        this.renderController.initTextSize(f);
        i = this.settings.getInt("border", 3);
        this.renderController.setBorder(i);
        i = this.settings.getInt("space", 3);
        this.renderController.setSpacing(i);
    }

    public final void onLicenseReceived(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // license is replaced before parsing, so a response missing "book_key" or "book_url"
            // leaves a partly filled license in place. Its bookId is the chapter id, so licenses
            // are stored per chapter.
            this.license = new LicenseEntity();
            this.license.bookId = StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi);
            this.license.bookKey = json.getString("book_key");
            this.license.bookDownLoadPath = json.getString("book_url");
            // The download starts only if the license row was written.
            if (saveReadingRecord() != 0) {
                saveDownloadRecord(this.bookEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void requestChapterInfo() {
        JSONObject request = new JSONObject();
        try {
            getActivity();
            AppPrefs.getInstance();
            request.put("user_id", AppPrefs.getUserId());
            request.put("book_id", this.bookEntity.bookId);
            // The chapter index comes from the last read CFI. If a put fails, the exception is
            // logged and the partly built request is still sent.
            request.put("chapter_index", StringUtils2.getChapterIndex(this.bookEntity.last_read_cfi) + "");
            request.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getActivity();
        LicenseRequests.requestChapterLicense(request, this.chapterHandler);
    }

    public final void startLoading() {
        ((ReaderPreviewActivity) getHost()).initViews();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Uses the book from the intent extra "mBookEntity"; without it a BookEntity with a
            // fixed id and CFI range is built. A null intent leaves bookEntity unchanged.
            if (intent.getSerializableExtra("mBookEntity") != null) {
                this.bookEntity = (BookEntity) intent.getSerializableExtra("mBookEntity");
            } else {
                this.bookEntity = new BookEntity();
                this.bookEntity.bookId = "201704121043384732";
                this.bookEntity.last_read_cfi = "3!2/13/0:62";
                this.bookEntity.last_read_cfi_end = "3!2/13/0:66";
            }
        }
        this.displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.backgroundRes = R.drawable.epubreader_bg0;
        String bookId = this.bookEntity.bookId;
        if (this.settings == null) {
            this.settings = getActivity().getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }
        int i = this.settings.getInt("background", 0);
        // Background settings 0 to 4 pick bg0 to bg4, and any other value keeps the bg0 set above,
        // e.g. 7 gives bg0.
        if (4 == i) {
            this.backgroundRes = R.drawable.epubreader_bg4;
        } else {
            switch (i) {
                case 0:
                    this.backgroundRes = R.drawable.epubreader_bg0;
                    break;
                case 1:
                    this.backgroundRes = R.drawable.epubreader_bg1;
                    break;
                case 2:
                    this.backgroundRes = R.drawable.epubreader_bg2;
                    break;
                case 3:
                    this.backgroundRes = R.drawable.epubreader_bg3;
                    break;
            }
        }
        ((ReaderPreviewActivity) getHost()).applyLayoutSetting(this.backgroundRes);
        // The presenter registers as a download listener only once, so repeated loads do not
        // duplicate callbacks.
        if (!DownloadManager.getInstance().getListeners().contains(this)) {
            DownloadManager.getInstance().addListener(this);
        }
        ReaderTableDao downloadDao = DatabaseManager.getInstance().getDownloadFileDao();
        int mode = MPREpubReader.appState;
        // Looks up an existing download record for this chapter and session; the result is null if
        // the chapter was never queued.
        DownLoadFileTable.FileEntity downloadFileDetails = downloadDao.getDownloadFileDetails(StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi), CommonUtils.getSessionValue());
        String epubDir = AppEnvironment.epubDir;
        mode = MPREpubReader.appState;
        AppPrefs.getInstance();
        // A per-user folder under the EPUB directory is created if it is missing.
        String userDir = epubDir + AppPrefs.getUserId() + File.separator;
        if (!FileUtils.isDirectory(userDir)) {
            FileUtils.ensureParentDir(userDir);
        }
        // Offline, the preview continues only if a download record exists with state "1" and a
        // cached file larger than 0 bytes. For example, offline with state "1" and cache size 0
        // reaches the third branch and exits. Online, no branch matches, and the second branch
        // never reads a null record because its network check comes first.
        if (!DisplayUtils.isNetworkAvailable(getActivity()) && downloadFileDetails == null) {
            ((ReaderPreviewActivity) getHost()).showToast(getActivity().getString(R.string.check_connection));
            getHost().exit();
        } else if (!DisplayUtils.isNetworkAvailable(getActivity()) && !downloadFileDetails.fileDownLoadState.equals("1")) {
            ((ReaderPreviewActivity) getHost()).showToast(getActivity().getString(R.string.check_connection));
            getHost().exit();
        } else if (!(DisplayUtils.isNetworkAvailable(getActivity()) || !downloadFileDetails.fileDownLoadState.equals("1") || DownloadFileUtils.getCacheFileSize(downloadFileDetails.fileDownUrl) > 0)) {
            ((ReaderPreviewActivity) getHost()).showToast(getActivity().getString(R.string.check_connection));
            getHost().exit();
        } else {
            ReaderTableDao privateKeyDao = DatabaseManager.getInstance().getPrivateKeyDao();
            getActivity();
            AppPrefs.getInstance();
            String privateKey = privateKeyDao.getPrivateKey(AppPrefs.getUserId());
            ReaderTableDao licenseDao = DatabaseManager.getInstance().getLicenseDao();
            // The requests follow a fixed order. Without a stored private key, one is requested on
            // licenseHandler. With a key but no chapter license, the license is requested on
            // chapterHandler. With both present, the download starts.
            if (this.bookEntity != null) {
                getActivity();
                this.license = licenseDao.getLicense(CommonUtils.getSessionValue(), StringUtils2.buildChapterId(this.bookEntity.bookId, this.bookEntity.last_read_cfi));
                if (!StringUtils2.isNotEmpty(privateKey)) {
                    JSONObject request = new JSONObject();
                    try {
                        getActivity();
                        AppPrefs.getInstance();
                        request.put("user_id", AppPrefs.getUserId());
                        request.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getActivity();
                    LicenseRequests.requestPrivateKey(request, this.licenseHandler);
                } else if (this.license == null) {
                    requestChapterInfo();
                } else {
                    saveDownloadRecord(this.bookEntity);
                }
            }
        }
    }
}
