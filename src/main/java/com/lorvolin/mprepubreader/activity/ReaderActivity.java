/*
 * Runs the EPUB reading screen for local and store books. For a store book it checks the download
 * record and network, requests the private key or license through handlers, saves the license and
 * starts the download. Its DownloadListener callbacks pass events for the book to
 * downloadEventHandler. Pages come from a RenderController made in openRenderer and sit in a
 * ViewPagerSlide. Touches, volume keys and the goto methods ask LicenseManager whether to turn a
 * page or show an end, buy or limited-free popup. onPause saves or uploads the reading position,
 * and onDestroy releases everything and uploads or caches read-time events.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.bookshelf.ReaderDrawerFragment;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.database.ReaderTableDao;
import app.download.DownloadFileUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.note.parser.LicenseRequests;
import app.note.parser.NoteJsonParser;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.ReadEventEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.view.EpubPullLayout;
import com.lorvolin.epubreader.view.SizeChangedListenerLayout;
import com.lorvolin.epubreader.view.ViewPagerSlide;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.ReadBookMessageEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DownLoadDialog;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;
import com.lorvolin.mprepubreader.widgets.nomal.NightModeChangeDialog;
import com.lorvolin.mprepubreader.widgets.nomal.ReaderDrawerLayout;
import com.lorvolin.util.encrypt.DecryptUtil;
import http.HttpClient2;
import reader.popup.FullscreenController;
import reader.popup.LicenseManager;
import reader.popup.NoteChangeListener;
import reader.popup.NoteManager;
import reader.popup.PageBuffer;
import reader.popup.ReaderMenuController;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadListener so DownloadManager can report on the book's file. openBookFlow
 * registers the activity once, guarded by a contains check, and onDestroy removes it again.
 */
public class ReaderActivity extends BaseActivity implements DownloadListener {
    public static final int INITIAL_PAGE = 0;
    /**
     * Path of the EPUB file, set in onCreate to the cache base path plus "/test.epub". Being
     * static, it is shared by all instances and read by prepareBookDir and openRenderer.
     */
    static String bookPath;
    /**
     * Unpack folder derived from bookPath in prepareBookDir by cutting at the last dot and adding
     * a separator, e.g. ".../cache/test.epub" becomes ".../cache/test/". openRenderer passes it
     * along with the key when it opens a book with a key.
     */
    static String bookDir;
    /**
     * Set to this instance in onCreate. The weak reference lets static code reach the current
     * reader without keeping a destroyed activity alive.
     */
    static WeakReference<ReaderActivity> activityRef;
    /**
     * Position passed in with the "curPosition" extra (0 when absent) and forwarded to the notes
     * list by showNotesList.
     */
    private int curPosition;
    FullscreenController fullscreenController;
    /**
     * Thread started by startLoadingThread. It is created just once while non-null, and onDestroy
     * sets it back to null together with clearing isOpening.
     */
    private Thread openThread;
    boolean isOpening;
    NightModeChangeDialog loadingDialog;
    /**
     * Set by autoSwitchNightMode whenever it writes a new reader background into AppPrefs.
     */
    boolean nightModeChanged;
    /**
     * Download record built by saveDownloadEntry and handed to DownloadManager.startTask;
     * onDestroy passes it to pauseTask.
     */
    private DownLoadFileTable.FileEntity downloadEntry;
    /**
     * Start and end of the automatic night period, parsed from "HHmmss" strings so they carry only
     * a time of day on the epoch date. autoSwitchNightMode compares the current time, reduced the
     * same way, against them.
     */
    Date nightStartTime;
    Date nightEndTime;
    ReaderDrawerFragment menuFragment;
    public ReaderDrawerLayout drawerLayout;
    private SizeChangedListenerLayout rootLayout;
    private FrameLayout readerLayout;
    private View maskView;
    EpubPullLayout pullLayout;
    GestureDetector gestureDetector;
    DisplayMetrics displayMetrics;
    public ReaderMenuController readerPresenter;
    LoadingDialog2 loadingTask;
    public BookEntity book;
    public DownLoadDialog downLoadDialog;
    /**
     * License of the open book: built in memory by loadLicense for local books, read from the
     * database in openBookFlow, or rebuilt by parseLicenseJson from the server reply.
     */
    LicenseEntity license;
    FootprintDao readHistoryDao;
    public String mpid;
    /**
     * Launch mode from the "fromType" extra (-1 when absent). readIntentExtras maps it onto the
     * progress flags, and showNotesList checks it for 64.
     */
    private int fromType;
    /**
     * When false, onPause returns before saving anything and the volume-key paths skip the buy
     * popup. readIntentExtras clears it for fromType 8 and 64, and showNotesList sets it again.
     */
    boolean canRecordProgress;
    ReadHistoryEntity readHistory;
    Button backButton;
    public ViewPagerSlide pagerSlide = null;
    View currentView = null;
    /**
     * Created by openRenderer, then deleted and set to null by onDestroy and onNewIntent; the page
     * methods below check it for null before use.
     */
    public RenderController renderController = null;
    private OpenBookTask openBookTask = null;
    private ReaderOpenTask readerOpenTask = null;
    boolean isFirstOpen = true;
    int backgroundRes = -1;
    /**
     * Cleared for fromType 64. Then the first back press turns the screen into a normal reader and
     * opens the notes list instead of finishing, and sets this back to true so the next back press
     * finishes.
     */
    private boolean isFinishOnExit = true;
    /**
     * Raised when the notes list (request 255) returns OK, and consumed by onResume, which reloads
     * the notes of the buffered pages.
     */
    private boolean needRefreshNotes = false;
    /**
     * Whether onPause saves page progress and, for store books, uploads it.
     */
    boolean shouldSyncProgress = false;
    /**
     * True when the book's isLocal field equals "0". Local books skip license checks, note-push
     * subscriptions and read-time events.
     */
    boolean isLocal = false;
    boolean recordHistory = true;
    boolean isNoteMode = false;
    /**
     * delayedPageRestore is posted on uiHandler 100 ms after onPostCreate and after onNewIntent.
     * Each time a pending copy is removed first, so just one is queued.
     */
    Handler uiHandler = new Handler();
    Runnable delayedPageRestore = new ReaderRunnable(this, 1);
    /**
     * Passed to the renderer's down, move and up calls; the back key clears it when it stops voice
     * playback.
     */
    public boolean isSelecting = false;
    // Set while the book is read aloud.
    public boolean isListening;
    /**
     * Carries the 1 s delayed note redraws posted by onActivityResult; onDestroy removes all its
     * callbacks and messages.
     */
    Handler delayHandler = new ReaderHandler(this, 4);
    RenderController.ControlEventListener controlEventListener = new ReaderControlListener(this);
    public GestureDetector.OnGestureListener gestureListener = new ReaderGestureListener(this);
    /**
     * Reply targets for the asynchronous requests. loginHandler is given to the private-key
     * request in openBookFlow, and buyHandler to the license request in requestLicense.
     * downloadEventHandler receives the download events with what codes 0, 1, 2 and 4, and
     * promptHandler is given to the book-info request in requestBookInfo.
     */
    private Handler loginHandler = new ReaderHandler(this, 0);
    private Handler buyHandler = new ReaderHandler(this, 1);
    /**
     * Registered in onCreate for the seven reader actions and unregistered in onDestroy.
     */
    private BroadcastReceiver readerReceiver = new ActivityBroadcastReceiver(this, 18);
    private Handler downloadEventHandler = new ReaderHandler(this, 2);
    private Handler promptHandler = new ReaderHandler(this, 3);
    NoteChangeListener pageEventListener = new ReaderPageCallbacks(this);
    /**
     * Read-time events of the session. loadReadEvents fills it, and onDestroy uploads it and
     * writes what is left to the model cache under "readEvent_" plus the user id.
     */
    private ArrayList readEvents = new ArrayList<>();
    /**
     * Event of the current book that addReadTime appends timestamps to. It is null until
     * loadReadEvents has run, and in that case addReadTime does nothing.
     */
    private ReadEventEntity currentReadEvent = null;

    /**
     * Runs on back press and finishes, unless isFinishOnExit was cleared by fromType 64. In that
     * case it switches to normal reading: progress is recorded and synced, pull and drawer
     * gestures are enabled again, and restoreReadPosition gets an empty cfi. It then fetches the
     * book's notes, subscribes to note pushes and opens the notes list with request 255.
     */
    final void showNotesList() {
        if (this.isFinishOnExit) {
            finish();
        } else {
            this.canRecordProgress = true;
            this.isFinishOnExit = true;
            this.shouldSyncProgress = true;
            // Clearing the task reference lets loadLicense start a new OpenBookTask later.
            this.openBookTask = null;
            this.backButton.setVisibility(View.GONE);
            this.pullLayout.setPullDownEnabled(true);
            this.pullLayout.setPullUpEnabled(true);
            this.drawerLayout.setInterceptEnabled(true);
            // The stored position is emptied, so the restore below receives "" for the cfi.
            this.book.last_read_cfi = "";
            // Chained assignment: license.isOperatl takes canRecordProgress, which is true at this
            // point, and the local variable gets the same value.
            boolean isOperatl = this.license.isOperatl = this.canRecordProgress;
            this.readerPresenter.restoreReadPosition("", this.shouldSyncProgress, isOperatl);
            NoteManager.getInstance().fetchNotes(this.book.bookId);
            subscribeNotePush(true);
            this.pullLayout.setRenderController(this.renderController);
            // The pager's touch listener is replaced with a TouchDispatchListener of kind 5.
            this.pagerSlide.setOnTouchListener(new TouchDispatchListener(this, 5));

            Intent intent = new Intent(this, NotesListActivity.class);
            intent.putExtra("bookId", this.book.bookId);
            intent.putExtra("bookName", this.book.bookName);
            intent.putExtra("curPosition", this.curPosition);
            Log.e("ttt", "read-curPosition=" + this.curPosition);
            // An existing notes list is brought forward instead of a new one being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (this.fromType == 64) {
                intent.putExtra("isOpenFromReader", true);
            }
            // Request 255: an OK result sets needRefreshNotes in onActivityResult.
            startActivityForResult(intent, 255);
        }
    }

    // Returns false when the unpack folder cannot be used or the file does not match the md5 of the license.
    static boolean prepareBookDir(ReaderActivity activity, String filePath) {
        // An empty path or a missing SD card skips all checks and returns true.
        if (!TextUtils.isEmpty(filePath) && activity.hasSDCard()) {
            bookDir = bookPath.substring(0, bookPath.lastIndexOf(".")) + File.separator;
            // An unpack folder that already exists makes the method return false without comparing
            // the md5.
            if (FileUtils.isDirectory(bookDir)) {
                return false;
            }
            // The file's md5 is compared with the one saved with the license for the current
            // session and book. A license with an empty book_md5 skips the comparison.
            String fileMd5 = DisplayUtils.getFileMd5(filePath);
            LicenseEntity licenseInfo = DatabaseManager.getInstance().getLicenseDao().getLicense(CommonUtils.getSessionValue(), activity.license.bookId);
            Log.e("ttt", "md5:" + fileMd5);
            Log.e("ttt", "licenseInfo.book_md5:" + licenseInfo.book_md5);
            if (!licenseInfo.book_md5.equals("") && !licenseInfo.book_md5.equals(fileMd5)) {
                Log.e("ttt", "delete");
                // On a mismatch, both the file and the unpack folder are deleted before false is
                // returned.
                FileUtils.deleteFile(filePath);
                FileUtils.deleteFile(bookDir);
                // OpenBookTask checks from its background thread, where a toast can't be made
                activity.runOnUiThread(() -> ToastUtils.show(R.string.reader_reload_alert, 0));
                return false;
            }
            Log.e("ttt", "makeDirs");
            // Reached when the md5 matches or is not known. ensureParentDir is given bookDir,
            // which ends in a separator.
            FileUtils.ensureParentDir(bookDir);
        }
        return true;
    }

    /**
     * Returns null when there is no license. Otherwise the license's book key and the current
     * user's stored private key are each run through FileUtils.decodeKey. They go with their
     * lengths to DecryptUtil.a, together with a 16-byte output array and that length held in a
     * one-element int array, and the 16-byte array is returned.
     */
    static byte[] buildDecryptKey(ReaderActivity activity) {
        if (activity.license == null) {
            return null;

        } else {
            String bookKey = activity.license.bookKey;
            String privateKey = DatabaseManager.getInstance().getPrivateKeyDao().getPrivateKey(AppPrefs.getInstance().getUserId());
            byte[] encrypted = FileUtils.decodeKey(bookKey);
            byte[] keyBytes = FileUtils.decodeKey(privateKey);
            byte[] decrypted = new byte[16];
            int[] outputLen = new int[]{decrypted.length};

            DecryptUtil.a(keyBytes, keyBytes.length, encrypted, encrypted.length, decrypted, outputLen);
            return decrypted;
        }
    }

    /**
     * Creates the RenderController on first use, sized by the given width and height and the
     * screen density, and reuses it until onDestroy or onNewIntent deletes it. Returns false when
     * bookPath is null. A null key opens the file by path alone; a key opens it with bookDir, the
     * key and the argument 1. The result is whatever open returns.
     */
    static boolean openRenderer(ReaderActivity activity, int width, int height, byte[] key) {
        boolean result;
        if (activity.renderController == null) {
            activity.renderController = new RenderController(activity, activity.controlEventListener, width, height, activity.displayMetrics.density);
        }

        if (bookPath != null) {
            if (key == null) {
                Log.e("ttt", "keyno");
                result = activity.renderController.open(bookPath);
            } else {
                Log.e("ttt", "keyhave" + bookDir);
                result = activity.renderController.open(bookPath, bookDir, key, 1);
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * Without an intent or a "mBookEntity" extra, the book and flags keep their earlier values.
     * canRecordProgress starts true and the switch adjusts it per fromType: 1, 2 and 9 sync
     * progress (9 also sets note mode), and 8 neither records nor syncs. 64 neither records nor
     * syncs and defers finishing to showNotesList, and any other value records without syncing.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.curPosition = intent.getIntExtra("curPosition", 0);
            if (intent.getSerializableExtra("mBookEntity") != null) {
                this.book = (BookEntity) intent.getSerializableExtra("mBookEntity");
                this.mpid = intent.getStringExtra("mpid");
                this.fromType = intent.getIntExtra("fromType", -1);
                this.canRecordProgress = true;
                switch (this.fromType) {
                    case 1:
                        this.shouldSyncProgress = true;
                        break;
                    case 2:
                        this.shouldSyncProgress = true;
                        break;
                    case 8:
                        this.shouldSyncProgress = false;
                        this.canRecordProgress = false;
                        break;
                    case 9:
                        this.isNoteMode = true;
                        this.shouldSyncProgress = true;
                        break;
                    case 64:
                        this.canRecordProgress = false;
                        this.isFinishOnExit = false;
                        this.shouldSyncProgress = false;
                        break;
                    default:
                        this.shouldSyncProgress = false;
                }

                // A book marked "0" is local; any other value, null included, counts as a store
                // book.
                if ("0".equals(this.book.isLocal)) {
                    this.isLocal = true;
                } else {
                    this.isLocal = false;
                }
            }
        }
    }

    /**
     * The volume-down key passes canRecordProgress here to decide on the end page. With the flag
     * true, it needs the last page of a free book; with false, the last page alone is enough. E.g.
     * when opened with fromType 8 (flag false), any last page qualifies.
     */
    final boolean canTurnPage(boolean isFreeUser) {
        if (isFreeUser) {
            return this.pagerSlide.isLastPage() && LicenseManager.getInstance().isFreeBook();
        } else {
            return this.pagerSlide.isLastPage();
        }
    }

    /**
     * Returns false while the audio view is attached, so the touch is not consumed here.
     */
    static boolean handleTouch(ReaderActivity activity, GestureDetector detector, MotionEvent event) {
        boolean renderHandled;
        int x;
        boolean isAudioPlaying = activity.readerPresenter.isAudioViewAttached();
        if (!isAudioPlaying) {
            renderHandled = false;
            // The renderer gets first claim, and the gesture detector sees the event only when the
            // renderer does not take it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each phase passes the coordinates, truncated to ints, and the selection flag to
                // the matching renderer call; a missing renderer counts as not handled.
                x = (int) event.getX();
                int y = (int) event.getY();
                RenderController controller = activity.renderController;
                renderHandled = controller != null && controller.doDownEvent(x, y, activity.isSelecting);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                x = (int) event.getX();
                int y = (int) event.getY();
                RenderController controller = activity.renderController;
                renderHandled = controller != null && controller.doMoveEvent(x, y, activity.isSelecting);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                x = (int) event.getX();
                int y = (int) event.getY();
                RenderController controller = activity.renderController;
                renderHandled = controller != null && controller.doUpEvent(x, y, activity.isSelecting);
            }

            // Actions other than down, move, up and cancel, such as a second pointer going down,
            // reach the detector without the renderer seeing them.
            return renderHandled || detector.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /** Keeps the screen on while the book is read aloud. */
    public final void setListenMode(boolean listening) {
        if (listening) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // onCreate sets this same flag at start, so passing false here also drops the
            // keep-screen-on that onCreate set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * True on the last page of a book that is not free, which the volume-down path turns into a
     * buy popup when progress is recorded. E.g. a free book at its last page gives false.
     */
    public final boolean canScrollNext() {
        return this.pagerSlide.isLastPage() && !LicenseManager.getInstance().isFreeBook();
    }

    /**
     * Does nothing without a book. Otherwise it replaces readHistory with a fresh entity, which
     * onPause later fills for store books, and passes promptHandler to the book-info request. A
     * JSON error is only logged, and the request still goes out with the keys set so far.
     */
    final void requestBookInfo() {
        if (this.book == null) {
            return;
        }
        this.readHistory = new ReadHistoryEntity();
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("p_version", "1");
            requestJson.put("user_id", AppPrefs.getInstance().getUserId());
            requestJson.put("goods_id", this.book.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BookClubApi.requestReadBookMessage(requestJson, this.promptHandler);
    }

    /**
     * Sets up read-time tracking for store books; local books are left without an event. The
     * user's cached list is looked up under "readEvent_" plus the user id.
     */
    static void loadReadEvents(ReaderActivity activity) {
        CachedList buffer;
        int i;
        if (!activity.isLocal) {
            String cacheKey = "readEvent_".concat(AppPrefs.getInstance().getUserId());
            buffer = CachedModel.find(MPREpubReader.getInstance().getModelCache(), cacheKey, CachedList.class);
            // Runs when offline or when nothing is cached. Cached events are added to readEvents,
            // and the first one for this book becomes current; a new event is made when none
            // matches, and the current time is added. E.g. offline with a cache holding events for
            // books A and B, opening B appends to B's existing times.
            if (!activity.hasNetwork() || buffer == null) {
                if (buffer != null) {
                    activity.readEvents.addAll(buffer.getList());
                    i = 0;

                    while (i < buffer.size()) {
                        if (((ReadEventEntity) buffer.get(i)).bookId.equals(activity.license.bookId)) {
                            activity.currentReadEvent = (ReadEventEntity) buffer.get(i);
                            break;
                        }

                        ++i;
                    }
                }

                if (activity.currentReadEvent == null) {
                    ReadEventEntity currentEvent = new ReadEventEntity();
                    activity.currentReadEvent = currentEvent;
                    currentEvent.bookId = activity.license.bookId;
                    activity.readEvents.add(currentEvent);
                }

                activity.addReadTime();
            } else {
                // Online with a cache, each cached event is uploaded with its timestamps as
                // strings, e.g. times [1000, 2500] become "values":["1000","2500"]. An exception
                // ends the loop silently. The cached events are not added to readEvents, so
                // onDestroy later overwrites the cache with this session's events, and the new
                // event gets no starting time here.
                try {
                    i = 0;

                    for (; i < buffer.size(); ++i) {
                        ReadEventEntity event = (ReadEventEntity) buffer.get(i);
                        JSONObject requestJson = new JSONObject();
                        requestJson.putOpt("p_version", "1");
                        requestJson.putOpt("user_id", "" + AppPrefs.getInstance().getUserId());
                        requestJson.putOpt("event_type", event.eventType);
                        JSONObject eventData = new JSONObject();
                        eventData.putOpt("book_id", event.bookId);
                        JSONArray valueArray = new JSONArray();

                        for (int j = 0; j < event.times.size(); ++j) {
                            valueArray.put("" + String.valueOf(event.times.get(j)));
                        }

                        eventData.putOpt("values", valueArray);
                        requestJson.putOpt("event_metric", eventData);
                        // A ReaderHistoryCallback of kind 1 receives each upload's result.
                        NoteJsonParser.requestReadBehavior(new ReaderHistoryCallback(activity, 1), requestJson);
                    }
                } catch (Exception exceptionIgnored) {
                }

                ReadEventEntity currentEvent = new ReadEventEntity();
                activity.currentReadEvent = currentEvent;
                currentEvent.bookId = activity.license.bookId;
                activity.readEvents.add(currentEvent);
            }
        }

    }

    /**
     * Starts opening a store book. It registers for download events, shows the download dialog
     * with the opening message, and makes sure the per-user folder under the epub directory
     * exists.
     */
    final void openBookFlow() {
        if (!DownloadManager.getInstance().getListeners().contains(this)) {
            DownloadManager.getInstance().addListener(this);
        }

        this.downLoadDialog = (DownLoadDialog) this.findViewById(R.id.download_dialog);
        this.downLoadDialog.setVisibility(View.VISIBLE);
        this.downLoadDialog.messageText.setText(R.string.reader_opening_book);
        ReaderTableDao downloadTable = DatabaseManager.getInstance().getDownloadFileDao();
        int appId = MPREpubReader.appState;
        DownLoadFileTable.FileEntity fileEntity = downloadTable.getDownloadFileDetails(this.book.bookId, CommonUtils.getSessionValue());
        String epubDir = AppEnvironment.epubDir;
        appId = MPREpubReader.appState;
        String filePath = epubDir + AppPrefs.getInstance().getUserId() + File.separator;
        if (!FileUtils.isDirectory(filePath)) {
            FileUtils.ensureParentDir(filePath);
        }

        // The three offline failures each show a toast and finish: no download record, a record
        // whose state is not "1", or a state-"1" record whose cached file has size 0 or less. With
        // network, a missing record is fine.
        if (!this.hasNetwork() && fileEntity == null) {
            this.showToast(R.string.check_connection);
            this.finish();
        } else if (!this.hasNetwork() && !fileEntity.fileDownLoadState.equals("1")) {
            this.showToast(R.string.check_connection);
            this.finish();
        } else if (!this.hasNetwork() && fileEntity.fileDownLoadState.equals("1") && DownloadFileUtils.getCacheFileSize(fileEntity.fileDownUrl) <= 0L) {
            this.showToast(R.string.check_connection);
            this.finish();
        } else {
            String privateKey = DatabaseManager.getInstance().getPrivateKeyDao().getPrivateKey(AppPrefs.getInstance().getUserId());
            ReaderTableDao licenseTable = DatabaseManager.getInstance().getLicenseDao();
            // The license is read from the database for the session and book before branching, so
            // the offline branch can use its download path.
            if (this.book != null) {
                this.license = licenseTable.getLicense(CommonUtils.getSessionValue(), this.book.bookId);
                // Without a stored private key, it is requested first through loginHandler. With
                // one and network, requestLicense asks for the license; offline, the saved license
                // starts the download.
                if (!StringUtils2.isNotEmpty(privateKey)) {
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("user_id", AppPrefs.getInstance().getUserId());
                        requestJson.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Context context = (Context) new WeakReference<>(MPREpubReader.getInstance().getApplicationContext()).get();
                    LicenseRequests.requestPrivateKey(requestJson, this.loginHandler);
                } else if (this.hasNetwork()) {
                    this.requestLicense();
                } else {
                    this.saveDownloadEntry(this.book);
                }
            }
        }

    }

    /**
     * Creates the night-mode dialog, marks the reader as opening, and starts a ReaderTask of kind
     * 2 with an "HHmmss" format on a new thread. While openThread is non-null, a second call
     * starts no further thread; onDestroy clears it.
     */
    static void startLoadingThread(ReaderActivity activity) {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        activity.loadingDialog = new NightModeChangeDialog(activity);
        activity.isOpening = true;
        if (activity.openThread == null) {
            activity.openThread = new Thread(new ReaderTask(2, activity, format));
            activity.openThread.start();
        }

    }

    /**
     * Does nothing for local books. Sends sub_type "1" when subscribing and "2" when unsubscribing
     * for this user and book, posted to an address built from serverUrl. showNotesList subscribes,
     * while onDestroy and onNewIntent unsubscribe. A JSON error is logged and the post still goes
     * out.
     */
    final void subscribeNotePush(boolean isSubscribing) {
        if (this.isLocal) {
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("p_version", "1");
            requestJson.put("user_id", AppPrefs.getInstance().getUserId());
            requestJson.put("goods_id", this.book.bookId);
            if (isSubscribing) {
                requestJson.put("sub_type", "1");
            } else {
                requestJson.put("sub_type", "2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient2.post(true, false,
                CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.notepush.subscribe"),
                requestJson.toString(), null);

    }

    /**
     * Left sixth of the screen with integer division: with a width of 1080, x up to and including
     * 180 counts.
     */
    static boolean isLeftEdge(ReaderActivity activity, int x) {
        return x <= activity.displayMetrics.widthPixels / 6;
    }

    /**
     * Right sixth: multiplying before dividing keeps the bound exact, so a width of 1080 gives
     * 900, and x from 900 up counts.
     */
    static boolean isRightEdge(ReaderActivity activity, int x) {
        return x >= activity.displayMetrics.widthPixels * 5 / 6;
    }

    /**
     * True on the first page while the pager is in state 3, the same first-page test the volume-up
     * key makes before its buy popup.
     */
    static boolean isAtPageBoundary(ReaderActivity activity) {
        return activity.pagerSlide.isFirstPage() && activity.pagerSlide.getPageState() == 3;
    }

    static boolean isAtFirstPage(ReaderActivity activity) {
        return activity.pagerSlide.isFirstPage();
    }

    /**
     * For a local book it builds a free license from the book's id and name, marked local and
     * carrying canRecordProgress, then starts a ReaderOpenTask; a store book starts an
     * OpenBookTask. Each task starts just once while its reference is set. onNewIntent clears both
     * references, and showNotesList clears openBookTask.
     */
    final void loadLicense(boolean isLocalType) {
        if (isLocalType) {
            this.license = new LicenseEntity();
            this.license.bookName = this.book.bookName;
            this.license.bookId = this.book.bookId;
            this.license.type = "free";
            this.license.isLocalBook = true;
            this.license.isOperatl = this.canRecordProgress;
            if (this.readerOpenTask == null) {
                this.readerOpenTask = new ReaderOpenTask(this);
                this.readerOpenTask.execute();
            }
        } else if (this.openBookTask == null) {
            this.openBookTask = new OpenBookTask(this);
            this.openBookTask.execute();
        }

    }

    /**
     * Writes the license fields into a map keyed by column names, with the current user id, and
     * upserts it. parseLicenseJson treats a return of 0 as failure and then skips the download.
     * localSavePath and isOperatl are not stored.
     */
    long saveLicenseToDb() {
        ReaderTableDao readerTableDao = DatabaseManager.getInstance().getLicenseDao();
        HashMap dbMap = new HashMap<>();
        dbMap.put("user_id", AppPrefs.getInstance().getUserId());
        dbMap.put("book_id", this.license.bookId);
        dbMap.put("book_key", this.license.bookKey);
        dbMap.put("type", this.license.type);
        dbMap.put("start_point", this.license.start_point);
        dbMap.put("end_point", this.license.end_point);
        dbMap.put("percent", this.license.percent);
        dbMap.put("start_date", this.license.start_date);
        dbMap.put("end_date", this.license.end_date);
        dbMap.put("start_time", this.license.start_time);
        dbMap.put("end_time", this.license.end_time);
        dbMap.put("in_free_time", this.license.in_free_time);
        dbMap.put("book_download_path", this.license.bookDownLoadPath);
        dbMap.put("book_md5", this.license.book_md5);
        long saveTime = readerTableDao.upsertRecord(dbMap);
        return saveTime;
    }

    /**
     * Appends the current time in milliseconds to the current event. loadReadEvents calls it in
     * its offline branch, and onDestroy calls it before the upload.
     */
    final void addReadTime() {
        if (this.isLocal) {
            return;
        }
        if (this.currentReadEvent != null) {
            this.currentReadEvent.times.add(System.currentTimeMillis());
        }

    }

    /**
     * Skips the start when DownloadManager already has a task for the license's URL, so reopening
     * does not queue the file twice. The entry is tagged with the session value and the book id,
     * which the DownloadListener callbacks compare with book.bookId.
     */
    private void saveDownloadEntry(BookEntity book) {
        if (!DownloadManager.getInstance().containsUrl(this.license.bookDownLoadPath)) {
            this.downloadEntry = new DownLoadFileTable.FileEntity();
            this.downloadEntry.fileDownUrl = this.license.bookDownLoadPath;
            this.downloadEntry.userId = CommonUtils.getSessionValue();
            this.downloadEntry.fileId = book.bookId;
            DownloadManager.getInstance().startTask(this.downloadEntry);
        }
    }

    public final LicenseEntity getLicense() {
        return this.license;
    }

    public final ReaderDrawerFragment getMenuFragment() {
        return this.menuFragment;
    }

    public final View getMaskView() {
        return this.maskView;
    }

    public final FrameLayout getReaderView() {
        return this.readerLayout;
    }

    /**
     * Reads the stored night period and takes characters 0-1 and 3-4 of it; e.g. for
     * "22:00--06:30" the start string is "220000", which parses to 22:00:00. A parse error leaves
     * nightStartTime as it was.
     */
    public final void updateStartTime() {
        DateFormat format = new SimpleDateFormat("HHmmss");
        String nightTime = AppPrefs.getInstance().getAutoNightModeTime();
        // hour and minute of the start
        String startTime = nightTime.substring(0, 2) + nightTime.substring(3, 5) + "00";

        try {
            this.nightStartTime = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses characters 7-8 and 10-11, so the stored string needs at least 12 characters; the same
     * "22:00--06:30" gives "063000", parsed to 06:30:00.
     */
    public final void updateEndTime() {
        DateFormat format = new SimpleDateFormat("HHmmss");
        String nightTime = AppPrefs.getInstance().getAutoNightModeTime();
        // hour and minute of the end
        String endTime = nightTime.substring(7, 9) + nightTime.substring(10, 12) + "00";

        try {
            this.nightEndTime = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns forward and reports success by comparing the pager index before and after the call:
     * true comes back when the index grew, and false when there is no pager or the index stayed
     * put.
     */
    public final boolean turnToNextPage() {
        if (this.pagerSlide != null) {
            int index = this.pagerSlide.getCurrentItem();
            this.pagerSlide.nextPage();
            if (index < this.pagerSlide.getCurrentItem()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same check backwards: true when the index shrank.
     */
    public final boolean turnToPrevPage() {
        if (this.pagerSlide != null) {
            int index = this.pagerSlide.getCurrentItem();
            this.pagerSlide.prevPage();
            if (index > this.pagerSlide.getCurrentItem()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Jumps to a cfi with the pager forced into state 3, then refreshes the pager with the view
     * the renderer returns. With no renderer it does nothing.
     */
    public final void gotoCfi(String cfi) {
        if (this.renderController != null) {
            if (this.pagerSlide.getPageState() != 3) {
                this.pagerSlide.setPageState(3);
            }

            this.currentView = this.renderController.gotoPositionWithCFI(cfi);
            this.pagerSlide.notifyPageChanged();
        }

    }

    /**
     * Like gotoCfi, but for store books it asks LicenseManager first. A cfi the license cannot
     * show sets state 3, and an allowed one moves state 3 to 32767. Local books just move state 3
     * to 32767; other states are kept.
     */
    public final void gotoCfiChecked(String cfi) {
        if (this.renderController != null) {
            if (!this.isLocal) {
                if (!LicenseManager.getInstance().canShowCfi(cfi)) {
                    this.pagerSlide.setPageState(3);
                } else if (this.pagerSlide.getPageState() == 3) {
                    this.pagerSlide.setPageState(32767);
                }
            } else if (this.pagerSlide.getPageState() == 3) {
                this.pagerSlide.setPageState(32767);
            }

            this.currentView = this.renderController.gotoPositionWithCFI(cfi);
            this.pagerSlide.notifyPageChanged();
        }

    }

    /**
     * Local books jump to the section directly. For a store book, a license not valid now shows
     * the limited-free popup with 0. A valid license that does not cover the section's source
     * shows the buy popup with 0; otherwise the pager leaves state 3 for 32767 and the section is
     * shown.
     */
    public final void gotoSection(SectionInfoEntity section) {
        if (this.isLocal) {
            if (this.renderController != null) {
                this.currentView = this.renderController.gotoPositionWithSection(section);
                this.pagerSlide.notifyPageChanged();
            }
        } else if (LicenseManager.getInstance().isLicenseValidNow()) {
            if (LicenseManager.getInstance().canShowSectionIndex(section.source)) {
                if (this.renderController != null) {
                    if (this.pagerSlide.getPageState() == 3) {
                        this.pagerSlide.setPageState(32767);
                    }

                    this.currentView = this.renderController.gotoPositionWithSection(section);
                    this.pagerSlide.notifyPageChanged();
                }
            } else if (this.readerPresenter != null) {
                this.readerPresenter.showBuyPopup(0);
            }
        } else {
            this.readerPresenter.showLimitedFreePopup(0);
        }

    }

    /**
     * True when canScrollNext holds and progress is being recorded, the same pair the volume-down
     * key checks before its buy popup.
     */
    public final boolean canSwipeToNext() {
        return this.canScrollNext() && this.canRecordProgress;
    }

    /**
     * Expects book_policy to be a JSON object encoded as a string, so it is parsed a second time.
     * book_id, book_key, book_url and the policy's type, start_point, end_point and percent are
     * required: a missing one throws, leaving license partly filled and nothing saved. The md5,
     * dates, times and in_free_time are optional and become "" when absent.
     */
    public final void parseLicenseJson(String licenseStr) {
        try {
            JSONObject licenseJson = new JSONObject(licenseStr);
            String policyStr = licenseJson.getString("book_policy");
            JSONObject policyJson = new JSONObject(policyStr);
            this.license = new LicenseEntity();
            this.license.bookId = licenseJson.getString("book_id");
            this.license.bookKey = licenseJson.getString("book_key");
            this.license.bookDownLoadPath = licenseJson.getString("book_url");
            this.license.book_md5 = licenseJson.optString("book_md5");
            String bookKey = this.license.bookKey;
            this.license.type = policyJson.getString("type");
            this.license.start_point = policyJson.getString("start_point");
            this.license.end_point = policyJson.getString("end_point");
            this.license.percent = policyJson.getString("percent");
            this.license.start_date = policyJson.optString("start_date");
            this.license.end_date = policyJson.optString("end_date");
            this.license.start_time = policyJson.optString("start_time");
            this.license.end_time = policyJson.optString("end_time");
            this.license.in_free_time = policyJson.optString("in_free_time");
            Log.e("ttt", "table" + this.license.book_md5);
            Log.e("ttt", "loadLicenseCallbackSuccess");
            // A non-zero upsert result counts as saved and starts the download.
            if (this.saveLicenseToDb() != 0L) {
                Log.e("ttt", "addOrUPdateLicense");
                this.saveDownloadEntry(this.book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the book license with user, book, terminal type and serial; a missing content id is
     * sent as "". The reply target is buyHandler.
     */
    public final void requestLicense() {
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("user_id", AppPrefs.getInstance().getUserId());
            requestJson.put("goods_id", this.book.bookId);
            requestJson.put("terminal_type", FileUtils.getTerminalType());
            requestJson.put("terminal_serial", FileUtils.getDeviceSerial());
            String contentId = this.book.contentId;
            if (TextUtils.isEmpty(contentId)) {
                contentId = "";
            }

            requestJson.put("content_id", contentId);
            requestJson.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = (Context) (new WeakReference<>(MPREpubReader.getInstance().getApplicationContext())).get();
        LicenseRequests.requestLicense(requestJson, this.buyHandler);
    }

    /**
     * Copies price, favourite flag, bought state and classification from the parsed reply onto
     * book, then updates the presenter's order price and buy icon. Nothing happens when parsing
     * gives null or no book is loaded.
     */
    public final void updateBookInfo(String response) {
        ReadBookMessageEntity message = BookClubApi.parseReadBookMessage(response);
        if (message != null && this.book != null) {
            this.book.bookPrice = message.price;
            String favFlag = message.fav_flag;
            this.book.isCollection = favFlag;
            this.book.isBuy = message.isBuy;
            this.book.classification = message.classification;
            if (this.readerPresenter != null) {
                if (!TextUtils.isEmpty(favFlag)) {
                    Integer.valueOf(this.book.isCollection).intValue();
                }

                this.readerPresenter.orderEntity.bookPrice = this.book.bookPrice;
                this.readerPresenter.updateBuyIcon();
            }
        }

    }

    /**
     * Sets the pager state before redrawing. For store books, a license that does not allow the
     * sample sets state 3, and then a free book moves state 3 to 32767. Because the free-book
     * check runs second, a free book ends at 32767. After the redraw the pager goes back to page 0
     * when the sample is not allowed.
     */
    public final void refreshPage() {
        if (this.renderController != null) {
            if (!this.isLocal) {
                if (!LicenseManager.getInstance().canShowSample() && this.pagerSlide.getPageState() != 3) {
                    this.pagerSlide.setPageState(3);
                }

                if (LicenseManager.getInstance().isFreeBook() && this.pagerSlide.getPageState() == 3) {
                    this.pagerSlide.setPageState(32767);
                }
            }

            this.currentView = this.renderController.redraw();
            this.pagerSlide.notifyPageChanged();
            if (!LicenseManager.getInstance().canShowSample()) {
                this.pagerSlide.setCurrentPage(0);
            }
        }

    }

    /**
     * Puts the renderer's refreshed view into the pager. A view that already has a parent is
     * removed from the pager first, since Android rejects adding a view that still has a parent.
     */
    public final void refreshRenderer() {
        if (this.renderController != null) {
            View pageView = this.renderController.refresh();
            this.currentView = pageView;
            ViewPagerSlide pager = this.pagerSlide;
            if (pageView != null) {
                if (pageView.getParent() != null) {
                    pager.removeView(pageView);
                }

                pager.addView(pageView);
            }
        }

    }

    /**
     * Acts only when automatic night mode and the daily switch (default true) are both on. The
     * current clock time is formatted and reparsed as "HHmmss", so it shares the epoch date of
     * nightStartTime and nightEndTime.
     */
    public final void autoSwitchNightMode() {
        boolean autoNightMode = AppPrefs.getInstance().isAutoNightMode();
        boolean changeEveryDay = AppPrefs.getInstance().getPrefs().getBoolean("AutoChangeNightModeEveryDay", true);
        if (autoNightMode && changeEveryDay) {
            getNeightModeData();
            DateFormat format = new SimpleDateFormat("HHmmss");
            Date now = new Date(System.currentTimeMillis());
            Date nowTime;
            try {
                nowTime = format.parse(format.format(now));
            } catch (ParseException e) {
                e.printStackTrace();
                nowTime = null;
            }
            // A period within one day, e.g. 01:00 to 05:00: a time between them, ends included,
            // switches to background 4 unless night mode is already on. A time outside it switches
            // back to 0.
            if (this.nightStartTime.before(this.nightEndTime)) {
                if (!nowTime.before(this.nightStartTime) && !nowTime.after(this.nightEndTime)) {
                    if (!neightMode) {
                        AppPrefs.getInstance().setReaderBackground(4);
                        this.nightModeChanged = true;
                    }
                } else if (neightMode) {
                    AppPrefs.getInstance().setReaderBackground(0);
                    this.nightModeChanged = true;
                }
            } else if (!nowTime.after(this.nightStartTime) && !nowTime.before(this.nightEndTime)) {
                if (neightMode) {
                    AppPrefs.getInstance().setReaderBackground(0);
                    this.nightModeChanged = true;
                }
            } else if (!neightMode) {
                AppPrefs.getInstance().setReaderBackground(4);
                this.nightModeChanged = true;
            }
        }
    }

    /**
     * Stores firstnotice = 1 in the private "epubreader_setting" preferences; commit writes
     * synchronously, and its result is not checked.
     */
    public final void markFirstNotice() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("firstnotice", 1);
            editor.commit();
        }

    }

    /**
     * The flag goes straight to setLocked and setBlocked, so true locks the drawer and blocks
     * pulling. Each view is written only when its state differs, and a missing view is skipped.
     */
    public final void setPullAndDrawerEnabled(boolean enabled) {
        if (this.drawerLayout != null && this.drawerLayout.isLocked() != enabled) {
            this.drawerLayout.setLocked(enabled);
        }

        if (this.pullLayout != null && this.pullLayout.isBlocked() != enabled) {
            this.pullLayout.setBlocked(enabled);
        }

    }

    /**
     * Events for other books are ignored. A start goes to downloadEventHandler with what 0,
     * progress with 1, failure with 2 and completion with 4, each message carrying the file
     * entity.
     */
    @Override
    public final void onStarted(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(this.book.bookId)) {
            Message message = this.downloadEventHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 0;
            this.downloadEventHandler.sendMessage(message);
        }

    }

    @Override
    public final void onCanceled(DownLoadFileTable.FileEntity fileEntity) {
    }

    @Override
    public final void onFailed(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(this.book.bookId)) {
            Log.e("ttt", "onstop  DOWNLOAD_STOP");
            Message message = this.downloadEventHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 2;
            this.downloadEventHandler.sendMessage(message);
        }

    }

    @Override
    public final void onProgress(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(this.book.bookId)) {
            Message message = this.downloadEventHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 1;
            this.downloadEventHandler.sendMessage(message);
        }

    }

    /**
     * The saved path is put on the license before the completion message is sent.
     */
    @Override
    public final void onCompleted(DownLoadFileTable.FileEntity fileEntity) {
        if (fileEntity.fileId.equals(this.book.bookId)) {
            if (this.license != null) {
                this.license.localSavePath = fileEntity.fileSavePath;
            }

            Message message = this.downloadEventHandler.obtainMessage();
            message.obj = fileEntity;
            message.what = 4;
            this.downloadEventHandler.sendMessage(message);
        }

    }

    /**
     * Request 1002 with a "path" extra opens AddNoteActivity (request 4607) for a picture note.
     * The note is anchored on the current note's cfi range and text or, without a current note, on
     * the renderer's selection. A "photoFile" extra instead hands the file to the presenter and
     * starts adding a note.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                if (this.renderController == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                String photoPath = data.getStringExtra("path");
                if (photoPath != null) {
                    Intent noteIntent = new Intent(this, AddNoteActivity.class);
                    noteIntent.putExtra("bookinfo", this.license);
                    if (this.readerPresenter.getCurrentNote() != null) {
                        NoteMarkEntity noteMark = new NoteMarkEntity();
                        noteMark.startCFIStr = this.readerPresenter.getCurrentNote().note_start_cfi;
                        noteMark.endCFIStr = this.readerPresenter.getCurrentNote().note_end_cfi;
                        noteMark.text = this.readerPresenter.getCurrentNote().note_source_content;
                        noteMark.noteSrcType = "note";
                        noteIntent.putExtra("noteMark", (Parcelable) noteMark);
                    } else {
                        // Without a current note and without a selection there is nothing to
                        // anchor the picture to, so the method returns.
                        if (this.renderController.getCurrentSelectedSource() == null) {
                            return;
                        }
                        noteIntent.putExtra("noteMark", (Parcelable) this.renderController.getCurrentSelectedSource());
                    }

                    noteIntent.putExtra("showPic", true);
                    noteIntent.putExtra("filePath", photoPath);
                    this.startActivityForResult(noteIntent, 4607);
                    this.renderController.clearSelectedState();
                } else {
                    String photoFile = data.getStringExtra("photoFile");
                    if (photoFile != null) {
                        File photo = new File(photoFile);
                        this.readerPresenter.setRecordFile(photo);
                        this.readerPresenter.startAddNote();
                    }
                }
            }

            // After the note editor returns, an edited existing note is removed from the current
            // page and redrawn after a 1 s delay. A new note clears the selection. The delayed
            // animations go on delayHandler, which onDestroy clears: a reader left within that
            // second has no renderController for them.
            if (requestCode == 4607 && this.readerPresenter != null && this.renderController != null) {
                if (this.readerPresenter.getCurrentNote() != null) {
                    NoteMarkEntity noteMark = new NoteMarkEntity();
                    noteMark.setStartCFIStr(this.readerPresenter.getCurrentNote().note_start_cfi);
                    noteMark.setEndCFIStr(this.readerPresenter.getCurrentNote().note_end_cfi);
                    noteMark.setText(this.readerPresenter.getCurrentNote().note_source_content);
                    this.delayHandler.postDelayed(new ReaderTask(1, this, noteMark), 1000L);
                    NoteBaseEntity note = new NoteBaseEntity();
                    note.note_id = this.readerPresenter.getCurrentNote().note_id;
                    this.renderController.getLoopPageInfoBuffer().getCurrent().deleteNote(note, true);
                    this.readerPresenter.setCurrentNote(null);
                } else {
                    this.delayHandler.postDelayed(new ReaderRunnable(this, 0), 1000L);
                    this.renderController.clearSelectedState();
                    this.renderController.refresh();
                }
            }

            // Request 4606 returning OK clears the selection and refreshes the page.
            if (requestCode == 4606 && this.readerPresenter != null && this.renderController != null) {
                this.renderController.clearSelectedState();
                this.renderController.refresh();
            }

            // Request 4605 returning OK dismisses the limited-free popup if it is showing.
            if (requestCode == 4605 && this.readerPresenter != null && this.renderController != null) {
                PopupWindow popup = this.readerPresenter.limitedFreePopup;
                if (popup != null && popup.isShowing()) {
                    this.readerPresenter.limitedFreePopup.dismiss();
                }
            }

            // Request 519 rereads both night times and reapplies the background while automatic
            // switching is on.
            if (requestCode == 519) {
                boolean autoNightMode = AppPrefs.getInstance().isAutoNightMode();
                boolean changeEveryDay = AppPrefs.getInstance().getPrefs().getBoolean("AutoChangeNightModeEveryDay", true);
                if (autoNightMode && changeEveryDay) {
                    this.updateStartTime();
                    this.updateEndTime();
                    this.autoSwitchNightMode();
                    this.readerPresenter.setBackground(AppPrefs.getInstance().getReaderBackground());
                }
            }

            if (requestCode == 255) {
                this.needRefreshNotes = true;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled note editor drops the current note when one was being edited, or shows
            // the selection bar again for a new note. A cancelled 4606 also shows the bar again.
            if (requestCode == 4607) {
                if (this.readerPresenter != null && this.renderController != null) {
                    if (this.readerPresenter.getCurrentNote() != null) {
                        this.readerPresenter.setCurrentNote(null);
                    } else {
                        this.renderController.showSelectBar();
                    }
                }
            } else if (requestCode == 4606 && this.renderController != null) {
                this.renderController.showSelectBar();
            }
        }
    }

    /**
     * Back presses that onKeyDown does not consume reach this through the default key handling.
     */
    @Override
    public final void onBackPressed() {
        this.showNotesList();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The window flags and isDoStyle are set before super.onCreate, and the menu fragment is
     * restored from the saved state. The night period is evaluated before the intent extras are
     * read.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setTransparentStatusBar(this);
        this.isDoStyle = false;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.menuFragment = (ReaderDrawerFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "fragment");
        }

        this.setContentView(R.layout.activity_reader);
        // activityRef and bookPath are set before any view or task is built.
        activityRef = new WeakReference<>(this);
        bookPath = AppEnvironment.getCacheBasePath() + "/test.epub";
        this.updateStartTime();
        this.updateEndTime();
        this.autoSwitchNightMode();
        this.readIntentExtras();
        this.rootLayout = (SizeChangedListenerLayout) this.findViewById(R.id.reading_root);
        this.rootLayout.setSizeChangeListener(new ReaderPageCallbacks(this));
        this.drawerLayout = (ReaderDrawerLayout) this.findViewById(R.id.drawer);
        this.drawerLayout.addDrawerListener(new ReaderEventListener(this));

        this.readerLayout = (FrameLayout) this.findViewById(R.id.reder_layout);
        // The mask is black at alpha 0x33 (about 20%) and starts hidden. It is added after
        // pullLayout, so it is drawn on top of the pages.
        this.maskView = new View(this);
        LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.maskView.setLayoutParams(maskParams);
        this.maskView.setBackgroundColor(Color.parseColor("#33000000"));
        this.maskView.setVisibility(View.GONE);

        this.fullscreenController = FullscreenController.create(this, this.rootLayout);
        this.fullscreenController.restoreLayoutFlags();

        this.pullLayout = new EpubPullLayout(this);
        FrameLayout.LayoutParams pullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.readerLayout.addView(this.pullLayout, pullParams);
        this.readerLayout.addView(this.maskView);
        this.pagerSlide = this.pullLayout.getViewPager();
        this.pagerSlide.notifyPageChanged();

        this.pagerSlide.viewSource = new ReaderPageCallbacks(this);
        this.pagerSlide.selectListener = new ReaderPageCallbacks(this);

        this.backButton = (Button) this.findViewById(R.id.back_btn);
        this.backButton.setVisibility(View.GONE);
        this.backButton.setOnClickListener(new MultiActionClickListener(this, 22));

        // Screen metrics feed isLeftEdge, isRightEdge and the renderer's density.
        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.gestureDetector = new GestureDetector(this, this.gestureListener);
        this.readHistoryDao = DatabaseManager.getInstance().getBookDao();

        this.readerPresenter = new ReaderMenuController(this, this.fullscreenController);
        if (this.book != null && !TextUtils.isEmpty(this.book.isCollection)) {
            Integer.valueOf(this.book.isCollection).intValue();
        }

        this.readerPresenter.initPopups(this.isLocal);
        // Background from the "background" setting: 4 and 0 to 3 map to their drawables, and any
        // other value keeps bg0.
        this.backgroundRes = R.drawable.epubreader_bg0;
        ReaderMenuController presenter = this.readerPresenter;
        if (presenter != null) {
            String bookId = this.book.bookId;
            int background = presenter.getSettingPrefs().getInt("background", 0);
            if (4 == background) {
                this.backgroundRes = R.drawable.epubreader_bg4;
            } else {
                switch (background) {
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
        }

        DisplayUtils.applyBackground(this.backgroundRes, this.rootLayout);
        // The receiver listens for bookmark, section, search, note-push, order-success and
        // share-text actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("READER_BROADCASET_ACTION_GOTO_BOOKMARK");
        filter.addAction("READER_BROADCASET_ACTION_DELETE_BOOKMARK");
        filter.addAction("READER_BROADCASET_ACTION_GOTO_SECTION");
        filter.addAction("READER_BROADCASET_ACTION_GOTO_SEARCH");
        filter.addAction("com.lorvolin.mprepubreader.ACTION_NOTE_PUSH");
        filter.addAction("confim.order.success");
        filter.addAction("READER_BROADCAST_ACTION_SHAREBOOKTEXT_TO_ADDLINE");
        FileUtils.registerReceiver(this, readerReceiver, filter);
        // Local books go straight to loadLicense. A store book opens when the network is up or a
        // finished download ("1" with a cache file larger than 0) exists. Otherwise a
        // non-cancelable dialog asks whether to continue, with listener kinds 0 and 1.
        if (this.isLocal) {
            this.loadLicense(this.isLocal);
        } else {
            BookEntity currentBook = this.book;
            boolean networkAvailable = FileUtils.isNetworkConnected();
            ReaderTableDao downloadTable = DatabaseManager.getInstance().getDownloadFileDao();
            int appId = MPREpubReader.appState;
            DownLoadFileTable.FileEntity fileEntity = downloadTable.getDownloadFileDetails(currentBook.bookId, CommonUtils.getSessionValue());
            String epubDir = AppEnvironment.epubDir;
            appId = MPREpubReader.appState;
            String userDir = epubDir + AppPrefs.getInstance().getUserId() + File.separator;
            if (!FileUtils.isDirectory(userDir)) {
                FileUtils.ensureParentDir(userDir);
            }

            // a finished download can be opened without network
            boolean canOpen = (fileEntity != null && fileEntity.fileDownLoadState.equals("1")
                    && DownloadFileUtils.getCacheFileSize(fileEntity.fileDownUrl) > 0L) || networkAvailable;
            String bookIsLocal = currentBook.isLocal;
            if ((bookIsLocal != null && bookIsLocal.equals("0")) || canOpen) {
                this.openBookFlow();
                this.requestBookInfo();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = this.getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                ((TextView) dialogView.findViewById(R.id.content)).setText(this.getString(R.string.open_faield_content));
                TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
                TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
                confirmView.setText(this.getString(R.string.continue_1));
                cancelView.setText(this.getString(R.string.cancel));
                final AlertDialog dialog = builder.create();
                confirmView.setOnClickListener(new ReaderDialogClickListener(this, dialog, 0));
                cancelView.setOnClickListener(new ReaderDialogClickListener(this, dialog, 1));
                dialog.show();
                dialog.setContentView(dialogView);
                dialog.setCancelable(false);
            }
        }

        // The activity joins the application's activity list; onDestroy removes it.
        MPREpubReader.getInstance().addActivity(this);
    }

    /**
     * The open thread and delayed work stop first and the load tasks are cancelled. Then popups,
     * menu and voice playback are closed, the renderer is deleted, and the download is paused and
     * unhooked.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        this.isOpening = false;
        this.openThread = null;
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
        }

        if (this.openBookTask != null) {
            this.openBookTask.cancel(true);
        }

        if (this.readerOpenTask != null) {
            this.readerOpenTask.cancel(true);
        }

        this.downloadEventHandler.removeCallbacksAndMessages(null);
        this.buyHandler.removeCallbacksAndMessages(null);
        if (this.readerPresenter != null) {
            this.readerPresenter.resetReadStatus();
            this.readerPresenter.dismissFontPopup();
            this.readerPresenter.dismissMorePopup();
            this.readerPresenter.dismissSettingPopup();
            if (this.readerPresenter.isTopBarShowing()) {
                this.readerPresenter.toggleReaderMenu();
            }

            if (this.readerPresenter.isTtsPlaying()) {
                this.readerPresenter.stopVoicePlay(true);
            }
        }

        if (this.renderController != null) {
            this.renderController.delete();
            this.renderController = null;
        }

        DownloadManager.getInstance().pauseTask(this.downloadEntry);
        DownloadManager.getInstance().removeListener(this);
        VoicePlayer.getInstance().autoPlay = true;
        // Unregisters the receiver from onCreate and unsubscribes from note pushes.
        this.unregisterReceiver(this.readerReceiver);
        this.subscribeNotePush(false);
        // For store books the closing time is added. Online, each event in readEvents is uploaded
        // in turn without a callback and the list is emptied, so the cache written below holds an
        // empty list. Offline, the list is cached whole for loadReadEvents to upload on a later
        // online open.
        if (!this.isLocal) {
            this.addReadTime();
            if (this.hasNetwork()) {
                try {
                    for (int i = 0; i < this.readEvents.size(); ++i) {
                        ReadEventEntity event = (ReadEventEntity) this.readEvents.get(i);
                        JSONObject requestJson = new JSONObject();
                        requestJson.putOpt("p_version", "1");
                        requestJson.putOpt("user_id", "" + AppPrefs.getInstance().getUserId());
                        requestJson.putOpt("event_type", event.eventType);
                        JSONObject eventData = new JSONObject();
                        eventData.putOpt("book_id", event.bookId);
                        JSONArray valueArray = new JSONArray();

                        for (int j = 0; j < event.times.size(); ++j) {
                            valueArray.put("" + String.valueOf(event.times.get(j)));
                        }

                        eventData.putOpt("values", valueArray);
                        requestJson.putOpt("event_metric", eventData);
                        NoteJsonParser.requestReadBehavior(null, requestJson);
                    }
                } catch (Exception exceptionIgnored) {
                }

                this.readEvents.clear();
            }

            if (!this.isLocal) {
                String cacheKey = "readEvent_".concat(AppPrefs.getInstance().getUserId());
                CachedList cachedEvents = new CachedList<>(cacheKey);
                cachedEvents.setList(this.readEvents);
                cachedEvents.save(MPREpubReader.getInstance().getModelCache());
            }
        }

        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Open overlays are closed one at a time, each consuming the key,
        // before onBackPressed runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Overlays are closed in this order: the drawer's popup, then the drawer, the
            // cancel-collection popup, the notes popup, the audio widget and finally voice
            // playback. With none open, the key reaches super.onKeyDown.
            if (this.drawerLayout != null && this.drawerLayout.isOpen()) {
                if (this.menuFragment != null && this.menuFragment.getPopupWindow() != null
                        && this.menuFragment.getPopupWindow().isShowing()) {
                    this.menuFragment.getPopupWindow().dismiss();
                } else {
                    this.drawerLayout.closeDrawer(3);
                }
                return true;
            }

            if (this.readerPresenter.getCancelCollectionPopup() != null && this.readerPresenter.getCancelCollectionPopup().isShowing()) {
                this.readerPresenter.getCancelCollectionPopup().dismiss();
                return true;
            }

            if (this.readerPresenter.getNotesPopup() != null && this.readerPresenter.getNotesPopup().isShowing()) {
                this.readerPresenter.getNotesPopup().dismiss();
                return true;
            }

            if (this.readerPresenter.getIsliWidget() != null && this.readerPresenter.getIsliWidget().getParent() != null) {
                this.readerPresenter.releaseAudioWidgets();
                return true;
            }

            if (this.readerPresenter != null && this.readerPresenter.isTtsPlaying()) {
                this.readerPresenter.stopVoicePlay(true);
                this.isSelecting = false;
                return true;
            }
        }

        // Any key goes to the default handling when the presenter is missing, an audio view is
        // attached, no renderer exists, media or voice is playing, or the active audio widget is
        // shown. An open dictionary popup is closed and consumes the key.
        ReaderMenuController presenter = this.readerPresenter;
        if (presenter == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (presenter.isAudioViewAttached()) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.renderController == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (MPREpubReader.getInstance().getMediaPlayer().isPlaying()) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.readerPresenter.isTtsPlaying()) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.readerPresenter.getIsliWidget() != null && this.readerPresenter.getIsliWidget().getParent() != null
                && this.readerPresenter.getIsliWidget().isActive()) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.readerPresenter.getDictionaryPopup().isShowing()) {
            this.readerPresenter.hideDictionaryPopup();
            return true;
        }

        // The volume keys turn pages, ignore presses within 550 ms and
        // respect the license state.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With the notes popup showing, volume down falls through to the default handling.
            if (!this.readerPresenter.isNotesPopupShowing()) {
                this.readerPresenter.dismissSelectPopup();
                this.readerPresenter.dismissReaderMenu();
                this.renderController.clearSelectedState();
                if (!DisplayUtils.isFastClick(550L)) {
                    if (LicenseManager.getInstance().isLicenseValidNow()) {
                        // A book that is not free, at its last page with progress recorded, shows
                        // the buy popup, while a free book at its last page shows the end page.
                        // When opened with fromType 8 (nothing recorded), any last page shows the
                        // end page. On other pages, the page turns.
                        if (this.canScrollNext() && this.canRecordProgress) {
                            this.readerPresenter.showBuyPopup(0);
                        } else if (this.canTurnPage(this.canRecordProgress)) {
                            this.readerPresenter.showEndPage();
                        } else {
                            this.pagerSlide.nextPage();
                        }
                    } else if (this.readerPresenter != null) {
                        this.readerPresenter.showLimitedFreePopup(0);
                    }
                }
                // The key is consumed even when the press was dropped as too fast, so the volume
                // does not change.
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !this.readerPresenter.isNotesPopupShowing()) {
            this.readerPresenter.dismissReaderMenu();
            this.readerPresenter.dismissSelectPopup();
            this.renderController.clearSelectedState();
            if (!DisplayUtils.isFastClick(550L)) {
                if (LicenseManager.getInstance().isLicenseValidNow()) {
                    // On the first page in state 3 with progress recorded, the buy popup shows
                    // with 1; on any other first page a toast says so; otherwise the page goes
                    // back.
                    if (this.pagerSlide.isFirstPage() && this.pagerSlide.getPageState() == 3 && this.canRecordProgress) {
                        this.readerPresenter.showBuyPopup(1);
                    } else if (this.pagerSlide.isFirstPage()) {
                        this.showToast(R.string.reader_read_firstpage);
                    } else {
                        this.pagerSlide.prevPage();
                    }
                } else if (this.readerPresenter != null) {
                    this.readerPresenter.showLimitedFreePopup(1);
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key-up for the volume keys is consumed while the notes popup is not showing, matching the
     * key-down handling, and calls dismissNotesPopup. With the presenter missing, an audio view
     * attached or media playing, it goes to the default handling.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        ReaderMenuController presenter = this.readerPresenter;
        if (presenter == null) {
            return super.onKeyUp(keyCode, event);
        }
        if (presenter.isAudioViewAttached()) {
            return super.onKeyUp(keyCode, event);
        }
        if (MPREpubReader.getInstance().getMediaPlayer().isPlaying()) {
            return super.onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (!this.readerPresenter.isNotesPopupShowing()) {
                this.readerPresenter.dismissNotesPopup();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !this.readerPresenter.isNotesPopupShowing()) {
            this.readerPresenter.dismissNotesPopup();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * When the network returns, the presenter's onPageChanged is called with the book's local
     * flag.
     */
    @Override
    public final void onNetworkConnected() {
        ReaderMenuController presenter = this.readerPresenter;
        if (presenter != null) {
            presenter.onPageChanged(this.isLocal);
        }

    }

    /**
     * Reuses this activity for a newly delivered book, tearing the old one down first. Tasks are
     * cancelled and cleared so loadLicense can start new ones, and popups are closed. Page views
     * are detached from the pager and from the three buffered pages, and the renderer is deleted.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.loadingTask = null;
        if (this.openBookTask != null) {
            this.openBookTask.cancel(true);
            this.openBookTask = null;
        }

        if (this.readerOpenTask != null) {
            this.readerOpenTask.cancel(true);
            this.readerOpenTask = null;
        }

        if (this.readerPresenter != null) {
            this.readerPresenter.dismissNotesPopup();
            this.readerPresenter.releaseAudioWidgets();
            this.readerPresenter.removeMirror();
            this.readerPresenter.dismissReaderMenu();
            this.readerPresenter.dismissSearchPopup();
        }

        if (this.pagerSlide != null) {
            this.pagerSlide.removeAllViews();
            this.pagerSlide.setOnTouchListener(null);
        }

        if (this.renderController != null) {
            PageBuffer loopPageInfoBuffer = this.renderController.getLoopPageInfoBuffer();
            if (loopPageInfoBuffer.getCurrent() != null) {
                loopPageInfoBuffer.getCurrent().getFrameLayout().removeAllViews();
            }

            if (loopPageInfoBuffer.getNext() != null) {
                loopPageInfoBuffer.getNext().getFrameLayout().removeAllViews();
            }

            if (loopPageInfoBuffer.getPrevious() != null) {
                loopPageInfoBuffer.getPrevious().getFrameLayout().removeAllViews();
            }
        }

        this.downloadEventHandler.removeCallbacksAndMessages(null);
        if (this.renderController != null) {
            this.renderController.delete();
            this.renderController = null;
        }

        // Unsubscribing before readIntentExtras replaces book drops the old book's subscription.
        this.subscribeNotePush(false);
        this.uiHandler.removeCallbacks(this.delayedPageRestore);
        // The page restore is queued again, 100 ms later, for the new book.
        this.uiHandler.postDelayed(this.delayedPageRestore, 100L);
        this.readIntentExtras();
        // Unlike onCreate, a store book needs the network here, since a finished download alone is
        // not enough. The dialog uses listener kinds 2 and 3.
        if (this.isLocal) {
            this.loadLicense(this.isLocal);
        } else if (FileUtils.isNetworkConnected()) {
            this.openBookFlow();
            this.requestBookInfo();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = this.getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
            ((TextView) dialogView.findViewById(R.id.content)).setText(this.getString(R.string.open_faield_content));
            TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
            TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
            confirmView.setText(this.getString(R.string.continue_1));
            cancelView.setText(this.getString(R.string.cancel));
            final AlertDialog dialog = builder.create();
            confirmView.setOnClickListener(new ReaderDialogClickListener(this, dialog, 2));
            cancelView.setOnClickListener(new ReaderDialogClickListener(this, dialog, 3));
            dialog.show();
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
        }
    }

    /**
     * Stops voice playback and closes presenter overlays. Progress is saved only when
     * canRecordProgress is set and both presenter and renderer exist.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stopAll();
        if (this.readerPresenter != null) {
            this.readerPresenter.resetReadStatus();
            this.readerPresenter.releaseAudioWidgets();
        }

        if (this.readerPresenter != null) {
            this.readerPresenter.removeMirror();
            this.readerPresenter.dismissReaderMenu();
        }

        if (!this.canRecordProgress) {
            return;
        }

        ReaderMenuController presenter = this.readerPresenter;
        if (presenter != null && this.renderController != null) {
            // Local books with recordHistory set save page progress when syncing. The history row,
            // marked isLocal "0", gets the book's path, cfi, progress and time, and an upsert
            // result above 0 sends the "updateDb" broadcast.
            if (this.isLocal) {
                if (this.recordHistory) {
                    if (this.shouldSyncProgress) {
                        presenter.savePageProgress();
                    }

                    if (this.book != null) {
                        ReadHistoryEntity history = this.readHistory;
                        history.bookId = this.book.bookId;
                        history.bookName = this.book.bookName;
                        history.isLocal = "0";
                        history.book_local_path = this.book.localBookPath;
                        history.bookType = "epub";
                        history.last_read_cfi = this.renderController.getReadCfi();
                        this.readHistory.readHistory = this.renderController.getReadProgroess();
                        this.readHistory.updateTime = System.currentTimeMillis();
                        FootprintDao historyDao = this.readHistoryDao;
                        if (historyDao.upsertEntity(this.readHistory) > 0L) {
                            this.sendBroadcast(new Intent("updateDb"));
                        }
                    }
                }
            } else {
                // Store books save page progress when the license covers the current section and
                // syncing is on.
                PageInfoEntity currentPage = this.renderController.getLoopPageInfoBuffer().getCurrent();
                if (currentPage != null) {
                    int sectionIndex = currentPage.sectionIndex;
                    if (LicenseManager.getInstance().canShowSectionIndex(sectionIndex) && this.shouldSyncProgress) {
                        this.readerPresenter.savePageProgress();
                    }
                }

                // The upload needs a non-empty cfi, a covered section, syncing on and a book that
                // is not a PDF. Then readHistory is filled from the book (isLocal "1"), and the
                // progress and cfi are uploaded, with a ReaderHistoryCallback of kind 0 receiving
                // the reply.
                if (!TextUtils.isEmpty(this.renderController.getReadCfi())) {
                    int sectionIndex = this.renderController.getLoopPageInfoBuffer().getCurrent().sectionIndex;
                    if (LicenseManager.getInstance().canShowSectionIndex(sectionIndex) && this.shouldSyncProgress) {
                        if (this.book != null && !"pdf".equals(this.book.bookType)) {
                            // ReadHistoryEntity is assignable to BookEntity here, so these writes
                            // go to the same readHistory object that requestBookInfo created.
                            BookEntity history = this.readHistory;
                            BookEntity currentBook = this.book;
                            history.bookId = currentBook.bookId;
                            history.bookAuthor = currentBook.bookAuthor;
                            history.bookDes = currentBook.bookDes;
                            history.bookImage = currentBook.bookImage;
                            history.bookPerface = currentBook.bookPerface;
                            history.bookProductTime = currentBook.bookProductTime;
                            history.bookName = currentBook.bookName;
                            history.isBuy = currentBook.isBuy;
                            history.bookType = "epub";
                            history.last_read_cfi = this.renderController.getReadCfi();
                            this.readHistory.readHistory = this.renderController.getReadProgroess();
                            BookEntity savedHistory = this.readHistory;
                            savedHistory.isLocal = "1";
                            savedHistory.takeOffFlag = this.book.takeOffFlag;
                            savedHistory.classification = this.book.classification;
                            JSONObject requestJson = new JSONObject();
                            try {
                                requestJson.put("user_id", AppPrefs.getInstance().getUserId());
                                requestJson.put("p_version", "1");
                                requestJson.put("goods_id", this.book.bookId);
                                requestJson.put("read_progress", this.renderController.getReadProgroess());
                                requestJson.put("cfi", this.renderController.getReadCfi());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NoteJsonParser.requestUpload(requestJson, new ReaderHistoryCallback(this, 0));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.uiHandler.removeCallbacks(this.delayedPageRestore);
        this.uiHandler.postDelayed(this.delayedPageRestore, 100L);
    }

    /**
     * The night period is reread on each resume. After the notes list returned OK, the notes of
     * the current, next and previous pages are loaded again and the flag is cleared. Without a
     * renderer, the flag stays set for a later resume.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        this.updateStartTime();
        this.updateEndTime();
        if (this.readerPresenter != null) {
            this.readerPresenter.resumeXunfeiPlay();
        }

        if (this.needRefreshNotes && this.renderController != null) {
            PageBuffer pageBuffer = this.renderController.getLoopPageInfoBuffer();
            if (pageBuffer.getCurrent() != null) {
                pageBuffer.getCurrent().getThisPageNotesList();
            }

            if (pageBuffer.getNext() != null) {
                pageBuffer.getNext().getThisPageNotesList();
            }

            if (pageBuffer.getPrevious() != null) {
                pageBuffer.getPrevious().getThisPageNotesList();
            }

            this.needRefreshNotes = false;
        }

    }

    /**
     * The drawer fragment is saved under "fragment", the key onCreate uses to get it back.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.menuFragment != null) {
            this.getSupportFragmentManager().putFragment(outState, "fragment", this.menuFragment);
        }

    }

    @Override
    protected final void onSetHttpTaskCancelOnDestory() {
        this.isCancelHttpTaskOnDestory = false;
    }

    /**
     * isDoStyle is set to true before super.onStop, the reverse of the false set before
     * super.onCreate.
     */
    @Override
    protected final void onStop() {
        this.isDoStyle = true;
        super.onStop();
    }
}
