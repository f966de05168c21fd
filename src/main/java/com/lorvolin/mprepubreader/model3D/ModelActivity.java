/*
 * Shows a 3D model in a GL surface view and lets the user switch its background color, hide the
 * surrounding bars and cache the model for offline use. onCreate picks the model path and
 * title-bar actions from the "from" extra, then loads an .obj path through two FileLoadTasks or a
 * .zip path through a Retrofit download chain. showUi and hideUi share uiVisible and
 * hideDisposable with HideUiObserver, which hides the bars after hideDelayMillis. cacheCurrentNote
 * queues a download and registers downloadListener, which onDestroy removes along with the temp
 * directory and load tasks.
 */
package com.lorvolin.mprepubreader.model3D;

import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadCallback;
import app.download2.DownloadManager;
import app.model3d.ActivityHelper;
import app.scene.FileLoadTask;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.service.RetrofitSevice;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import http.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.ToastUtils;

public class ModelActivity extends Activity implements View.OnClickListener {

    View rootView;
    private TitleBarView titleBar;
    public TextView deepColorButton;
    public TextView lightColorButton;
    public TextView cacheButton;
    private View bottomLayout;
    ModelSurfaceView surfaceView;
    ProgressDialog loadingDialog;

    /**
     * RGBA clear colors for the GL view, each component 0 to 1; hideUi and showUi paint the window
     * with ARGB equivalents, for example 0xCC = 204 and 204/255 = 0.8 for the light color.
     */
    public static final float[] LIGHT_COLOR = {0.8f, 0.8f, 0.8f, 1.0f};
    public static final float[] DEEP_COLOR = {0.19f, 0.25f, 0.33f, 1.0f};

    /**
     * Value of the "from" extra, 2 when absent; it selects where filePath comes from and which
     * title-bar action is shown.
     */
    private int fromType;

    public int hideDelayMillis = 3000; // 影藏UI的延迟时间
    private boolean uiVisible = false; // 控制UI的可见性

    /**
     * One observer instance serves every timer that showUi starts; each new subscription replaces
     * hideDisposable.
     */
    Observer hideObserver = new HideUiObserver(this);
    Disposable hideDisposable;
    ActivityHelper modelSource;
    /**
     * Two parallel loads of the same .obj path that differ only in their boolean argument;
     * onDestroy cancels both.
     */
    FileLoadTask objLoadTask;
    FileLoadTask auxLoadTask;
    public String filePath;
    public String resourcePath;
    /**
     * Temporary directory path set in onCreate; onDestroy deletes it whenever it is set.
     */
    public String tempObjDir;
    public String tempPath;
    String localMediaPath;

    /**
     * 数据库操作对象
     */
    private DatabaseManager dataManager;
    /**
     * 本地数据库保存的数据
     */
    DownloadStatusDao downloadManager;
    /**
     * 下载文件实体
     */
    DownLoadFileEntity downloadEntity;
    /**
     * 笔记列表
     */
    List noteList;
    /**
     * 书籍实体
     */
    ReadHistoryEntity readHistory;
    /**
     * isli数据实体
     */
    NoteMarkEntity noteMark;
    LicenseEntity license;
    /**
     * Once true, handleLoadFailure shows no further failure message.
     */
    boolean cacheCompleted = false;

    IsliDownloadPopup overlayView;

    Handler handler;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_3d_layout);
        StatusBarUtils.setStatusBar(this);
        rootView = findViewById(R.id.root_view);
        deepColorButton = (TextView) findViewById(R.id.model_color_deep_img);
        // Deep is the starting background; this selected state later decides the window color in
        // hideUi and showUi.
        deepColorButton.setSelected(true);
        deepColorButton.setOnClickListener(this);
        lightColorButton = (TextView) findViewById(R.id.model_color_light_img);
        lightColorButton.setOnClickListener(this);
        surfaceView = (ModelSurfaceView) findViewById(R.id.model_glsurfaceview);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.getBackButton().setOnClickListener(new ModelClickListener(this, 0));


        cacheButton = (TextView) findViewById(R.id.cache_img);
        cacheButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);
        handler = new Handler();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.data_loding));
        loadingDialog.show();
        fromType = getIntent().getIntExtra("from", 2);
        noteList = (List) getIntent().getSerializableExtra("isliList");
        readHistory = (ReadHistoryEntity) getIntent().getSerializableExtra("bookentity");
        // The first note's media path is the default; the branches below may replace it.
        if (noteList != null && noteList.size() > 0) {
            filePath = ((NotesEntity) noteList.get(0)).note_media_path;
        }
        // fromType 2, also the default, shows a local file with no right-hand title action and no
        // cache button.
        if (fromType == 2) {
            titleBar.getRightImage().setVisibility(View.GONE);
            localMediaPath = getIntent().getStringExtra("localMediaPath");
            cacheButton.setVisibility(View.GONE);
            filePath = localMediaPath;
        } else if (fromType == 4) {
            filePath = getIntent().getStringExtra("url_path");
            titleBar.getRightImage().setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
        } else if (fromType == 0) {
            // fromType 0 needs a non-empty noteList, since get(0) on a null or empty list throws.
            // The title falls back from targtName to bookName when targtName is empty.
            String bookName = ((NotesEntity) noteList.get(0)).targtName;
            if (TextUtils.isEmpty(bookName)) {
                bookName = ((NotesEntity) noteList.get(0)).bookName;


            }
            titleBar.setup(View.VISIBLE, View.GONE, View.GONE, bookName);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_list_icon_selector, 0, 0);
            titleBar.getRightImage().setText(R.string.list);
            titleBar.getRightImage().setOnClickListener(new ModelClickListener(this, 1));
            cacheButton.setVisibility(View.GONE);
        } else if (fromType == 3) {
            noteMark = (NoteMarkEntity) getIntent().getSerializableExtra("isli");
            license = (LicenseEntity) getIntent().getSerializableExtra("license");
            // fromType 3 takes the model path from the "obj" extra, or else from the "noteEntity"
            // extra's media path; if both are missing, filePath keeps the note-list default or
            // stays null.
            filePath = getIntent().getStringExtra("obj");
            if (TextUtils.isEmpty(filePath)) {
                NotesEntity entity = (NotesEntity) getIntent().getSerializableExtra("noteEntity");
                if (entity != null) {
                    filePath = entity.note_media_path;
                }
            }
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_more_selector, 0, 0);
            titleBar.getRightImage().setText(R.string.more);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            titleBar.getRightImage().setOnClickListener(new ModelClickListener(this, 2));
            cacheButton.setVisibility(View.GONE);
        } else if (fromType == 1) {
            // fromType 1 looks up a stored download record for the first note by its prefix code
            // and media path.
            if (dataManager == null) {
                dataManager = DatabaseManager.getInstance();
            }
            if (downloadManager == null) {
                downloadManager = dataManager.getSettingsDao();
            }
            if (noteList != null && noteList.size() > 0) {
                downloadEntity = downloadManager.findByPrefixAndUrl(((NotesEntity) noteList.get(0)).prefix_code, ((NotesEntity) noteList.get(0)).note_media_path);
                // A record in state "2" supplies its save path as localMediaPath; putting the
                // constant first avoids a NullPointerException when the state is null.
                if (downloadEntity != null && "2".equals(downloadEntity.fileDownLoadState)) {
                    localMediaPath = downloadEntity.fileSavePath;
                }
            }
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_all_icon_selector, 0, 0);
            titleBar.getRightImage().setText(R.string.cache_all);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            // A read history with a non-blank bookId hides both caching controls.
            if (readHistory != null && !StringUtils2.isBlank(readHistory.bookId)) {
                titleBar.getRightImage().setVisibility(View.GONE);
                cacheButton.setVisibility(View.GONE);
            }
            titleBar.getRightImage().setOnClickListener(new ModelClickListener(this, 3));
            // This replaces the activity-level listener set on cacheButton earlier, so in this
            // branch taps go to ModelClickListener mode 4.
            cacheButton.setOnClickListener(new ModelClickListener(this, 4));

            if (noteList != null && noteList.size() > 0) {
                if (downloadEntity != null) {
                    // The cache icon follows the record: state "2" shows the cached icon and
                    // disables further taps, any other state shows in-progress, and no record
                    // shows the single-cache icon.
                    if (downloadEntity.fileDownLoadState.equals("2")) {
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cached_normal, 0, 0);
                        cacheButton.setClickable(false);
                    } else {
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_ing_icon, 0, 0);
                    }
                } else {
                    cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_single_pressed, 0, 0);
                }

            }
        }


        // With no path only a message is shown; showUi below still shows the bars.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show(R.string.resource_not_exists, Toast.LENGTH_SHORT);
        } else {

            tempObjDir = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(new StringBuilder(), AppEnvironment.tempDir, "obj_temp");
            // The extension test ignores case, so "Model.OBJ" loads as an .obj; a path ending in
            // neither .obj nor .zip starts no load.
            if (filePath.toLowerCase().endsWith(".obj")) {
                modelSource = new ActivityHelper(this);
                surfaceView.setModelSource(modelSource);

                objLoadTask = new FileLoadTask(this, filePath, false, new ModelLoadCallback(this, filePath, 0));
                // THREAD_POOL_EXECUTOR lets both tasks run at once instead of queuing on
                // AsyncTask's default serial executor.
                objLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                auxLoadTask = new FileLoadTask(this, filePath, true, new ModelLoadCallback(this, filePath, 1));
                auxLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (filePath.toLowerCase().endsWith(".zip")) {
                // subscribeOn puts the request, the map step and doOnNext on the io scheduler;
                // observeOn moves only ModelSubscriber's callbacks to the main thread, where views
                // may be touched.
                RetrofitClient.getInstance().getRetrofit().
                        create(RetrofitSevice.class).
                        getModelData(filePath).
                        map(new ModelZipDownloader(this, 2)).
                        subscribeOn(Schedulers.io()).
                        doOnNext(new ModelUrlConsumer(this)).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new ModelSubscriber(this));
            }
        }
        // Shows the bars and starts the first auto-hide timer.
        showUi();

    }


    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.model_color_deep_img:
                // The surface renders only when dirty, so the new clear color appears only after
                // requestRender.
                surfaceView.setClearColor(DEEP_COLOR);
                surfaceView.requestRender();
                deepColorButton.setSelected(true);
                deepColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.model_color_deep_icon_selected, 0, 0);
                lightColorButton.setSelected(false);
                lightColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.model_color_light_icon, 0, 0);
                break;
            case R.id.model_color_light_img:
                surfaceView.setClearColor(LIGHT_COLOR);
                surfaceView.requestRender();
                deepColorButton.setSelected(false);
                lightColorButton.setSelected(true);
                deepColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.model_color_deep_icon, 0, 0);
                lightColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.model_color_light_selected_icon, 0, 0);
                break;
            case R.id.cache_img:

                cacheCurrentNote();
                break;
        }
    }


    @Override
    public final void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Disposing a pending timer keeps HideUiObserver from calling hideUi on a destroyed
        // activity.
        if (hideDisposable != null && !hideDisposable.isDisposed()) {
            hideDisposable.dispose();
        }
        if (tempObjDir != null) {
            FileUtils.deleteDir(new File(tempObjDir));
        }

        // cancel(true) also interrupts a task thread that is still running.
        if (objLoadTask != null) objLoadTask.cancel(true);
        if (auxLoadTask != null) auxLoadTask.cancel(true);
        // The download manager outlives this screen; it must not call back into it.
        DownloadManager.getInstance().removeCallback(downloadListener);
    }


    /**
     * Queues the first note's model for download, but starts it directly only on Wi-Fi. On a
     * mobile connection it first asks through a dialog whose two buttons go to
     * CacheNoteClickListener, and with no connection it shows a network error. When connected on
     * neither Wi-Fi nor mobile, it does nothing.
     */
    public final void cacheCurrentNote() {
        // 检测网络是否可用
        if (FileUtils.isNetworkConnected()) {
            // 是否是wifi下
            if (FileUtils.isWifiConnected(this)) {
                // 执行下载操作
                if (noteList == null || noteList.size() == 0) return;
                NotesEntity currentNote = (NotesEntity) noteList.get(0);
                // 1-based position of the note within the StateStore list for its prefix code, or
                // 1 when that list is missing or lacks the note. If the note is the third entry, i
                // is 2 and index becomes 3.
                int index = 1;

                List list = StateStore.getInstance().getList(currentNote.prefix_code);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // 如果id相等，表示找到
                        if (currentNote.note_id.equals(((NotesEntity) list.get(i)).note_id)) {
                            index = i + 1;
                            break;
                        }
                    }
                }


                DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                downLoadFileEntity.fileId = currentNote.note_id;
                downLoadFileEntity.downLoadUrl = currentNote.note_media_path;
                downLoadFileEntity.fileType = currentNote.note_type;
                downLoadFileEntity.bookId = currentNote.book_id;
                downLoadFileEntity.prefix_code = currentNote.prefix_code;
                downLoadFileEntity.version = currentNote.versionCode;
                downLoadFileEntity.versionName = currentNote.versionName;
                if (index != -1) {
                    downLoadFileEntity.fileName = ToastUtils.getFileName(currentNote);
                    downLoadFileEntity.filePosition = index;
                }

                // Book display fields come from the read history only when one was passed in;
                // otherwise they stay unset.
                if (readHistory != null) {
                    downLoadFileEntity.bookIcon = readHistory.bookImage;
                    downLoadFileEntity.bookName = readHistory.bookName;
                    downLoadFileEntity.bookAuthor = readHistory.bookAuthor;
                }

                DatabaseManager.getInstance().getDao5().saveNote(currentNote);
                //开启下载
                DownloadManager.getInstance().startDownload(downLoadFileEntity);
                // Taken off first, so repeated caching keeps the listener registered once.
                DownloadManager.getInstance().removeCallback(downloadListener);
                DownloadManager.getInstance().addCallback(downloadListener);

                // This looks up by media path, as onCreate does. The icon below falls back to
                // "in progress" when no record is found.
                DownLoadFileEntity isliEntity = downloadManager.findByPrefixAndUrl(currentNote.prefix_code, ((NotesEntity) noteList.get(0)).note_media_path);
                if (isliEntity != null) {
                    if (isliEntity.fileDownLoadState.equals("2")) {
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cached_normal, 0, 0);
                    } else {
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_ing_icon, 0, 0);
                    }
                } else {
                    cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_ing_icon, 0, 0);

                }
                ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
            } else if (FileUtils.isMobileConnected(this)) {
                //做提示动作
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_isli_net_title);
                builder.setMessage(R.string.save_isli_net_content);
                builder.setNegativeButton(R.string.save_isli_net_pause, new CacheNoteClickListener(this, 0));
                builder.setPositiveButton(R.string.save_isli_net_continue, new CacheNoteClickListener(this, 1));
                builder.create().show();
            }
        } else {
            ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);

        }
    }

    /**
     * A single listener instance, so removeCallback in cacheCurrentNote and onDestroy finds the
     * same object that addCallback registered.
     */
    DownloadCallback downloadListener = new DownloadStateListener(this);


    @Override
    public final void onResume() {
        super.onResume();
        // GLSurfaceView needs the activity's onResume forwarded to it to resume its render thread.
        surfaceView.onResume();

    }


    @Override
    public final void onPause() {
        super.onPause();
        // The .obj load is stopped early, through both cancelLoad and cancel(true), only when the
        // activity is finishing; an ordinary pause leaves it running.
        if (this.isFinishing()) {
            if (objLoadTask != null) {
                objLoadTask.cancelLoad();
                objLoadTask.cancel(true);
            }
        }

    }

    // 隐藏UI
    public final void hideUi() {

        // LAYOUT_STABLE keeps the content laid out as if the system bars were shown, so hiding the
        // status bar does not shift the model view.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // The window background matches the chosen GL clear color, so the area left by the hidden
        // bars blends with the model's background.
        if (deepColorButton.isSelected()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xff313E54));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xffCCCCCC));
        }

        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }

        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
        uiVisible = false;
        // Reached from the timer, this disposes the finished subscription; called directly, it
        // cancels a pending timer so it cannot fire later.
        if (hideDisposable != null && !hideDisposable.isDisposed()) {
            hideDisposable.dispose();
        }

    }

    // 显示UI
    public final void showUi() {
        if (deepColorButton.isSelected()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xff313E54));
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xffCCCCCC));
        }

        // Clears the fullscreen flags set by hideUi, bringing the status bar back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);


        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        uiVisible = true;
        // 在 hideDelayMillis 毫秒后隐藏 UI
        Observable.timer(hideDelayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hideObserver);
    }

    // 切换UI可见性
    /** The first model load failed: tell the user; later failures toast through cacheCompleted. */
    final void handleLoadFailure() {
        // Once cacheCompleted is true, whether set by this call or elsewhere, no failure message
        // is shown.
        if (!cacheCompleted) {
            cacheCompleted = true;
            ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Flips the bars based on uiVisible; showing them restarts the auto-hide timer.
     */
    public final void toggleUi() {
        if (uiVisible) {
            hideUi();
        } else {
            showUi();
        }
    }
}
