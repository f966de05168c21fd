/*
 * Plays the audio of a book's listening item in a full-screen player, showing elapsed time, total
 * time and a seek bar, and uses a downloaded local file in preference to the remote URL. Intent
 * extras fill the activity's state in onCreate and again in onNewIntent. After that, player
 * callbacks and button taps post integer codes to a main-looper Handler instead of driving the
 * player directly. The playback position is stored in per-user preferences under a key built from
 * the media URL, and is read back before each new playback. A local file is decrypted before it
 * plays and encrypted again when it is replaced or the activity is destroyed; the user can also
 * queue the current item, or open a popup for the whole set, for download.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadManager;
import app.download2.SecureFileCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import app.player.AudioPlayer;
import app.player.PlayerCallback;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import app.pay.packet.StatusBarUtils;
import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;
import archive.ArchiveUtil;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Receives player events through PlayerCallback and taps on the play, loop, background, cache and
 * title-bar buttons through View.OnClickListener.
 */
public class AudioPlayerActivity extends Activity implements PlayerCallback, View.OnClickListener {

    private int loopMode = 0;     // 0顺序播放 1单曲循环
    private String mediaUrl;    // 音频文件地址
    String localMediaPath;
    private String coverImageUrl;   // 书籍封面图片地址
    /**
     * Duration reported by the prepared player, in milliseconds; it also becomes the seek bar
     * maximum, so seek bar units are milliseconds.
     */
    private int durationMs;
    private String noteType = "3";
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    private FrameLayout audioWidgetBg;

    boolean ebook;  // 是否是电子书

    AudioPlayer player;
    TextView lapsedTimeView;
    private TextView totalTimeView;
    SeekBar progressBar;
    TextView playButton;
    TextView loopButton;
    private ImageView backgroundView;
    private LinearLayout bookIconBg;

    /**
     * onClick reads this flag to choose between posting message 4 and message 2, and onPause
     * resets it to false.
     */
    boolean isPlaying = false;
    /**
     * While true, updateProgress returns at once, so the timer does not move the thumb under the
     * user's finger.
     */
    boolean userDragging = false;
    /**
     * Last known position in milliseconds; restoreProgress fills it from preferences and
     * saveCurrentProgress fills it from the player.
     */
    long positionMs;
    /**
     * Once onSeekStart sets this, saveCurrentProgress stores 0 instead of the real position.
     */
    boolean progressReset;

    /** 用于处理进度更新等事件 */
    Handler handler = new ActivityMessageHandler(this, Looper.getMainLooper(), 2);

    /** 书籍实体 */
    private BookEntity book;
    /**
     * 听书实体
     */
    private List notes;
    /**
     * 根结点
     */
    private View rootView;

    private TitleBarView titleBar;
    private TextView cacheButton;
    /**
     * Value of the "from" extra, or -1 when absent; a value of 2 hides both download controls.
     */
    private int fromSource;
    /**
     * Listens for the close broadcast; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new ActivityBroadcastReceiver(this, 0);

    /**
     * Static, so it takes the activity as a parameter. It copies the player position into the seek
     * bar and elapsed label, then queues message 0 for 200 ms later. Nothing is queued while the
     * user drags or once the player stops playing, so the repeating cycle ends by itself.
     * Exceptions from the player are printed and swallowed.
     */
    static void updateProgress(AudioPlayerActivity activity) {
        if (activity.userDragging)
            return;
        try {
            if (activity.player != null && activity.player.isPlaying()) {
                activity.positionMs = activity.player.getCurrentPosition();
                if (!activity.userDragging) {
                    // The position is cast to int because the seek bar maximum is the duration in
                    // milliseconds.
                    activity.progressBar.setProgress((int) activity.positionMs);
                }
                activity.lapsedTimeView.setText(activity.formatTime((int) activity.positionMs));
                activity.handler.sendEmptyMessageDelayed(0, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues the first listening item for download and refreshes the cache button icon from its
     * database record; it does nothing when notes is null or empty. It reads fileDao, which
     * onCreate sets only when fromSource is not 2 and notes is non-empty; the cache button that
     * leads here is hidden when fromSource is 2.
     */
    final void saveNoteToCache() {
        String prefixCode = "";
        if (notes != null && notes.size() > 0) {
            NotesEntity noteEntity = (NotesEntity) notes.get(0);
            prefixCode = noteEntity.prefix_code;

            // -1 means the item's media path was not found in the StateStore list for its prefix;
            // in that case fileName and filePosition stay unset on the task.
            int position = -1;
            List entities = StateStore.getInstance().getList(prefixCode);
            if (entities != null) {
                for (int i = 0; i < entities.size(); i++) {
                    String path = ((NotesEntity) entities.get(i)).note_media_path;
                    // A match at index 2, for example, gives filePosition 3.
                    if (noteEntity.note_media_path.equals(path)) {
                        // 位置从1开始
                        position = i + 1;
                        break;
                    }
                }
            }

            // 根据听书条目创建下载任务
            DownLoadFileEntity task = new DownLoadFileEntity();
            task.fileId = noteEntity.note_id;
            task.downLoadUrl = noteEntity.note_media_path;
            task.fileType = noteEntity.note_type;
            task.bookId = noteEntity.book_id;
            task.prefix_code = noteEntity.prefix_code;
            task.version = noteEntity.versionCode;
            task.versionName = noteEntity.versionName;
            if (position != -1) {
                task.fileName = ToastUtils.getFileName(noteEntity);
                task.filePosition = position;
            }
            if (book != null) {
                task.bookIcon = book.bookImage;
                task.bookName = book.bookName;
                task.bookAuthor = book.bookAuthor;
            }
            // The icon is read from the database right after startDownload, so it shows cached,
            // caching or not cached according to the record found at that moment.
            DatabaseManager.getInstance().getDao5().saveNote(noteEntity);
            DownloadManager.getInstance().startDownload(task);
            DownLoadFileEntity queryentity = fileDao.findByPrefixAndUrl(noteEntity.prefix_code, ((NotesEntity) notes.get(0)).note_media_path);
            if (queryentity != null) {
                // State "2" is treated as finished and shows the cached icon; any other stored
                // state shows the caching icon, and a missing record shows not cached.
                if (queryentity.fileDownLoadState.equals("2")) {
                    cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_dark, 0, 0);
                }else{
                    cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_dark, 0, 0);
                }
            }else{
                cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_dark, 0, 0);
            }
            ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Writes positionMs for the current user under the key mediaUrl + "mediaplayercurProgress".
     * Nothing is written when player or mediaUrl is null. With progressReset set, 0 is stored, so
     * the next restore starts from the beginning.
     */
    private void saveCurrentProgress() {
        if (player != null) {
            // positionMs is refreshed even when mediaUrl is null and nothing is saved.
            positionMs = player.getCurrentPosition();
            if (mediaUrl != null) {
                if (progressReset) {
                    AppPrefs.getSingleton().setLongForUser(mediaUrl + "mediaplayercurProgress", 0);
                }else {
                    AppPrefs.getSingleton().setLongForUser(mediaUrl + "mediaplayercurProgress", positionMs);
                }
            }
        }
    }

    /**
     * Uses the same key as saveCurrentProgress; it only sets the field and does not seek the
     * player.
     */
    private void restoreProgress() {

        positionMs = AppPrefs.getSingleton().getLongForUser(mediaUrl + "mediaplayercurProgress");
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss when under an hour, and drops partial seconds
     * through integer division. For 3725000 ms, 3725 s gives seconds 5, minutes 62 % 60 = 2 and
     * hours 1, so the result is "1:02:05"; 65000 ms gives "01:05".
     */
    final String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // A new builder and formatter are made on each call, so the shared fields only hold the
        // last pair.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        timeBuilder.setLength(0);
        return hours > 0
                ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The play button only posts message 4 or 2 according to isPlaying; the handler does
            // the actual work.
            case R.id.iv_play_or_pause:
                if (isPlaying) {
                    if (handler != null)
                        handler.sendEmptyMessage(4);
                } else {
                    if (handler != null)
                        handler.sendEmptyMessage(2);
                }
                break;
            case R.id.iv_set_loop:
                // Toggles between 0 and 1 and posts message 1 with the new mode in arg1; any other
                // mode value is left unchanged but is still posted.
                if (loopMode == 0) {
                    loopMode = 1;
                } else if (loopMode == 1) {
                    loopMode = 0;
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = loopMode;
                handler.sendMessage(msg);
                break;
            case R.id.iv_audio_background:  // 电子书模式下点击背景切换控制栏显示
                if (ebook) { // 是否是电子书
                    if (audioWidgetBg.getVisibility() == View.VISIBLE) {
                        titleBar.setVisibility(View.GONE);
                        audioWidgetBg.setVisibility(View.GONE);
                    } else {
                        titleBar.setVisibility(View.VISIBLE);
                        audioWidgetBg.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.titlebar_right_img:
                // The popup receives the version, prefix and code of the first item only.
                if (notes != null && notes.size() > 0) {
                    String versionCode = ((NotesEntity) this.notes.get(0)).versionCode;
                    String prefix_code = ((NotesEntity) this.notes.get(0)).prefix_code;
                    String isli_code = ((NotesEntity) this.notes.get(0)).isli_code;
                    IsliDownloadPopup downloadPopup = new IsliDownloadPopup(AudioPlayerActivity.this,
                            versionCode, prefix_code, isli_code, book);
                    downloadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.save_isli_target:
                // On Wi-Fi the item is saved at once, on mobile data the user is asked first, and
                // with neither connection nothing happens.
                if (ArchiveUtil.isStorageAvailable()){
                    if (FileUtils.isWifiConnected(this)) {
                        saveNoteToCache();

                    } else if (FileUtils.isMobileConnected(this)) {
                        final AlertDialog.Builder tipsDialog = new AlertDialog.Builder(AudioPlayerActivity.this);

                        final View dialogContentView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                        final TextView tv_content = (TextView) dialogContentView.findViewById(R.id.content);
                        tv_content.setText(getString(R.string.save_isli_net_content));
                        TextView tv_enter = (TextView) dialogContentView.findViewById(R.id.confirm);
                        TextView tv_cancel = (TextView) dialogContentView.findViewById(R.id.cancel);
                        tv_enter.setText(getString(R.string.save_isli_net_continue));
                        tv_cancel.setText(getString(R.string.save_isli_net_pause));

                        // 显示对话框
                        final AlertDialog dialog = tipsDialog.create();
                        tv_enter.setOnClickListener(new AudioDialogClickListener(this, dialog, 0));
                        tv_cancel.setOnClickListener(new AudioDialogClickListener(this, dialog, 1));
                        dialog.show();
                        // Set after show() so the alert's own layout, installed when the dialog is
                        // first shown, does not replace the custom view.
                        dialog.setContentView(dialogContentView);
                        // 点击对话框的外部不会dimiss这个对话框
                        dialog.setCancelable(false);
                    }
                }else {
                    ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        StatusBarUtils.setStatusBar(this);
        rootView = findViewById(R.id.root_view);
        progressBar = (SeekBar) findViewById(R.id.progressbar);
        lapsedTimeView = (TextView) findViewById(R.id.tv_lapsed_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_audio_time);
        playButton = (TextView) findViewById(R.id.iv_play_or_pause);
        loopButton = (TextView) findViewById(R.id.iv_set_loop);
        backgroundView = (ImageView) findViewById(R.id.iv_audio_background);
        backgroundView.setOnClickListener(this);
        bookIconBg = (LinearLayout) findViewById(R.id.book_icon_bg);
        cacheButton = (TextView) findViewById(R.id.save_isli_target);
        audioWidgetBg = (FrameLayout) findViewById(R.id.audio_widget_bg);
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);

        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
        titleBar.setBackgroundRes(android.R.color.background_dark);
        titleBar.getBackButton().setBackground(getResources().getDrawable(R.drawable.bar_back));

        playButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        // Seek bar changes go to AudioSeekBarListener, which holds this activity.
        progressBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));

        // 通知已打开的播放页关闭
        sendBroadcast(new Intent("com.close.this.activitys").putExtra("note_type", noteType));
        // The close broadcast carrying this note type is sent before this instance registers its
        // own receiver for the same action.
        IntentFilter intentFilter = new IntentFilter();    // 创建意图过滤器
        intentFilter.addAction("com.close.this.activitys");
        FileUtils.registerReceiver(this, closeReceiver, intentFilter);

        // 初始化变量
        mediaUrl = getIntent().getStringExtra("mediaUrl");
        coverImageUrl = getIntent().getStringExtra("bookCoverImg");
        Log.e("ttt", "imgUrl"+coverImageUrl);
        getIntent().getStringExtra("mediaTitle");
        book = (BookEntity) getIntent().getSerializableExtra("bookentity");
        notes = (List) getIntent().getSerializableExtra("isliList");
        fromSource = getIntent().getIntExtra("from", -1);
        localMediaPath = getIntent().getStringExtra("localMediaPath");
        ebook = getIntent().getBooleanExtra("ebook", false);

        // The DAO fields are filled lazily, and downloadDao comes from the settings DAO getter.
        if (dataManager == null) {
            dataManager = DatabaseManager.getInstance();
        }

        if (downloadDao == null) {
            downloadDao = dataManager.getSettingsDao();
        }

        // 根据听书地址查询缓存地址
        if (notes != null && notes.size() > 0) {
            DownLoadFileEntity downloadEntity = downloadDao.findByPrefixAndUrl(((NotesEntity) notes.get(0)).prefix_code, ((NotesEntity) notes.get(0)).note_media_path);
            if (downloadEntity != null) {
                // A record in state "2" is a finished download, so its saved file replaces any
                // localMediaPath passed in the intent.
                if ("2".equals(downloadEntity.fileDownLoadState)) {
                    this.localMediaPath = downloadEntity.fileSavePath;
                }
            }
        }

        // 设置顶部保存按钮图标
        if (fromSource == 2) {
            // Source 2 hides both the cache-all button and the single-item cache button.
            titleBar.getRightImage().setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
        } else {
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.save_all, 0, 0);
            titleBar.getRightImage().setText(R.string.cache_all);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            if (book != null) {
                // Without a book ID both save controls are hidden, although their click listeners
                // are still attached below.
                if (StringUtils2.isEmpty(book.bookId)) {
                    titleBar.getRightImage().setVisibility(View.GONE);
                    cacheButton.setVisibility(View.GONE);
                }
            }
            titleBar.getRightImage().setOnClickListener(this);
            cacheButton.setOnClickListener(this);

            if (notes != null && notes.size() > 0) {
                // Same icon choice as in saveNoteToCache: cached, caching or not cached, depending
                // on the record.
                fileDao = DatabaseManager.getInstance().getSettingsDao();
                DownLoadFileEntity queryentity = fileDao.findByPrefixAndUrl(((NotesEntity) notes.get(0)).prefix_code, ((NotesEntity) notes.get(0)).note_media_path);
                if (queryentity != null) {
                    if (queryentity.fileDownLoadState.equals("2")) {
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_dark, 0, 0);
                    }else{
                        cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_dark, 0, 0);
                    }
                }else{
                    cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_dark, 0, 0);
                }

            }
        }
        // 设置返回按钮
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 4));

        // 加载书籍背景图
        if (ebook) {  // 电子书
            // E-book mode uses transparent backgrounds; otherwise Glide loads the cover
            // center-cropped and shows black until it arrives.
            backgroundView.setImageResource(R.drawable.transparent);
            audioWidgetBg.setBackgroundResource(R.drawable.transparent1);
            bookIconBg.setBackgroundResource(R.drawable.transparent);
        } else {
            DrawableRequestBuilder imageRequest = Glide.with(getApplicationContext()).load(coverImageUrl);
            imageRequest.centerCrop();
            imageRequest.placeholder(R.color.black);
            imageRequest.into(backgroundView);
            bookIconBg.setBackgroundColor(Color.parseColor("#ff000000"));
            audioWidgetBg.setBackgroundColor(Color.parseColor("#1d1d1d"));
        }

        // 创建播放器实例并开始播放
        player = new AudioPlayer(this);
        // The callback is set before playback starts so that onPrepared reaches this activity.
        player.setCallback(this);

        // The saved position is read before playback begins.
        restoreProgress();
        // A local file takes priority over the URL; with neither set, nothing plays.
        if (StringUtils2.isEmpty(localMediaPath)) {
            if (!StringUtils2.isEmpty(mediaUrl)) {
                player.playUrl(mediaUrl);
            }
        } else {
            // 解密文件
            SecureFileCache.getInstance().decryptFile(localMediaPath);
            // The path is decrypted before the player opens it; onDestroy or onNewIntent encrypts
            // it again.
            player.playFile(localMediaPath);
        }

    }

    @Override
    protected final void onDestroy() {
        // Queued messages are dropped and the handler is nulled first, so no pending message
        // reaches the player after it is released; onClick checks the handler for null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (player != null) {
            try {
                // Failures in stop or release are printed and ignored; the player field stays
                // non-null only if one of them throws.
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Re-encrypts the file that was decrypted for playback.
        if (localMediaPath != null && !StringUtils2.isEmpty(localMediaPath)) {
            SecureFileCache.getInstance().encryptFile(localMediaPath);
        }

        // Nulled after unregistering so that a second pass does not unregister again.
        if (closeReceiver != null) {
            this.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * The local path is read from the new intent; a file decrypted earlier is encrypted again when
     * a different one replaces it.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 初始化变量
        mediaUrl = intent.getStringExtra("mediaUrl");
        coverImageUrl = intent.getStringExtra("bookCoverImg");

        intent.getStringExtra("mediaTitle");
        ebook = intent.getBooleanExtra("ebook", false);

        this.book = (BookEntity) intent.getSerializableExtra("bookentity");
        this.notes = (List) intent.getSerializableExtra("isliList");
        // 没有书籍ID时隐藏保存按钮
        if (book != null) {
            // As in onCreate, an empty book ID hides both save controls; nothing here shows them
            // again when a later intent has an ID.
            if (StringUtils2.isEmpty(book.bookId)) {
                titleBar.getRightImage().setVisibility(View.GONE);
                cacheButton.setVisibility(View.GONE);
            }
        }

        // 加载书籍背景图
        if (ebook) {  // 电子书
            backgroundView.setImageResource(R.drawable.transparent);
            audioWidgetBg.setBackgroundResource(R.drawable.transparent1);
            bookIconBg.setBackgroundResource(R.drawable.transparent);

        } else {

            DrawableRequestBuilder imageRequest = Glide.with(getApplicationContext()).load(coverImageUrl);
            imageRequest.centerCrop();
            imageRequest.placeholder(R.color.black);
            imageRequest.into(backgroundView);
            bookIconBg.setBackgroundColor(Color.parseColor("#ff000000"));
            audioWidgetBg.setBackgroundColor(Color.parseColor("#1d1d1d"));
        }

        // Reads the position saved under the new mediaUrl.
        restoreProgress();
        String newLocalPath = intent.getStringExtra("localMediaPath");
        // sameFile is false when the current path is empty or differs from the new one. When both
        // name the same file, it is neither encrypted nor decrypted again and stays decrypted for
        // reuse.
        boolean sameFile = !StringUtils2.isEmpty(localMediaPath) && localMediaPath.equals(newLocalPath);
        if (!StringUtils2.isEmpty(localMediaPath) && !sameFile) {
            SecureFileCache.getInstance().encryptFile(localMediaPath);
        }
        localMediaPath = newLocalPath;
        // The player is stopped and reset only while it is playing; a paused player goes straight
        // to the new source.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
            if (StringUtils2.isEmpty(localMediaPath)) {
                player.playUrl(mediaUrl);
            } else {
                // 解密文件
                if (!sameFile) {
                    SecureFileCache.getInstance().decryptFile(localMediaPath);
                }
                player.playFile(localMediaPath);
            }
        }


    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Pausing the activity pauses playback, saves the position and sets the play button to the
        // pausing icon.
        isPlaying = false;
        if (player != null){
            player.pause();
            saveCurrentProgress();
        }
        playButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pausing, 0, 0);
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    /**
     * In loop mode 1 nothing happens. Otherwise the reset flag is set, the position is saved as 0
     * and message 5 is posted.
     */
    public final void onSeekStart() {
        if (loopMode != 1) {
            progressReset = true;
            saveCurrentProgress();
            handler.sendEmptyMessage(5);
        }

    }

    public final void onSeekEnd() {
        // Posts message 6 whatever the loop mode.
        handler.sendEmptyMessage(6);
    }

    /**
     * A duration of -1 or less skips the setup. Otherwise the labels show 00:00 and the full
     * length, the seek bar range becomes 0 to the duration, and message 2 is posted, the same
     * message the play button posts when not playing.
     */
    public final void onPrepared(MediaPlayer player) {
        try {
            durationMs = player.getDuration();
            if (durationMs > -1) {
                lapsedTimeView.setText(formatTime(0));
                totalTimeView.setText(formatTime(durationMs));
                progressBar.setMax(durationMs);
                progressBar.setProgress(0);
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set in onCreate; downloadDao and fileDao both come from the settings DAO getter.
     */
    private DatabaseManager dataManager;
    private DownloadStatusDao downloadDao;
    private DownloadStatusDao fileDao;
}
