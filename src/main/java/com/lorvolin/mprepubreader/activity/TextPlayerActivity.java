/*
 * Shows a text file that is either read from a local path or fetched from a URL, depending on the
 * "from" intent extra. It can also cache a note's text for offline reading. loadLocalText and
 * loadRemoteText both do their work on the RxJava io scheduler and deliver to a TextPlayerConsumer
 * on the main thread; the consumer's code (1 local, 0 remote) tells the two apart. onCreate sets
 * the shared fields isliList, readHistory, downloadFile and downLoadDao per branch, and
 * saveNoteForOffline later reads them. For note lists, from 1 prefers a finished cached copy and
 * falls back to the network.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.service.RetrofitSevice;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadCallback;
import app.download2.DownloadManager;
import http.RetrofitClient;
import app.pay.packet.StatusBarUtils;
import app.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TextPlayerActivity extends Activity {
    TextView cacheImage;
    private DatabaseManager downLoadManager;
    DownloadStatusDao downLoadDao;
    DownLoadFileEntity downloadFile;
    LicenseEntity license;
    public String filePath;
    List<NotesEntity> isliList;
    String isliCode;
    String localPath;
    NoteMarkEntity noteMark;
    ReadHistoryEntity readHistory;
    TitleBarView titleBar;
    TextView textPlayerText;
    View rootView;
    private String urlPath;
    int bufferSize = 8192;
    int maxBufferSize = 1024 * 1024;
    IsliDownloadPopup loadingDialog;
    /**
     * Created as a field initializer and registered with the DownloadManager only in
     * saveNoteForOffline.
     */
    DownloadCallback readListener = new ClickListener2(this, 2);

    /**
     * Both callers pass the same local path for both arguments.
     */
    private void loadLocalText(String str, String str2) {
        Observable.create(new PageActionCallback(this, str, str2, 2)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TextPlayerConsumer(this, 1));
    }

    /**
     * The Retrofit response for the URL goes through a MultiCallbackHandler map step before being
     * handed to the consumer on the main thread.
     */
    private void loadRemoteText(String url) {
        RetrofitClient.getInstance().getRetrofit().create(RetrofitSevice.class).getTextStream(url).map(new MultiCallbackHandler(this, 28)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TextPlayerConsumer(this, 0));
    }

    /**
     * Uses downLoadDao, which onCreate assigns only in the from == 1 branch, so it depends on that
     * branch having run. Only the first entry of isliList is saved.
     */
    public final void saveNoteForOffline() {
        DownLoadFileEntity downLoadFileEntity;
        // Without any network it only shows a toast.
        if (FileUtils.isNetworkConnected()) {
            if (FileUtils.isWifiConnected(this)) {
                // With an empty or null note list it returns without feedback.
                if (this.isliList != null && this.isliList.size() > 0) {
                    final NotesEntity notesEntity = isliList.get(0);
                    // The stored list for this note's prefix code gives the note's position; for
                    // example, a match at index 2 gives notePosition 3.
                    final List<NotesEntity> list = StateStore.getInstance().getList(notesEntity.prefix_code);
                    // 1-based position of this note in the stored list, or -1 if absent
                    int notePosition = -1;
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            if (notesEntity.note_id.equals(list.get(j).note_id)) {
                                notePosition = j + 1;
                                break;
                            }
                        }
                    }
                    DownLoadFileEntity noteDownload = new DownLoadFileEntity();
                    noteDownload.fileId = notesEntity.note_id;
                    noteDownload.downLoadUrl = notesEntity.note_media_path;
                    noteDownload.fileType = notesEntity.note_type;
                    noteDownload.bookId = notesEntity.book_id;
                    noteDownload.prefix_code = notesEntity.prefix_code;
                    noteDownload.version = notesEntity.versionCode;
                    noteDownload.versionName = notesEntity.versionName;
                    // fileName and filePosition are set only when the note was found in the stored
                    // list.
                    if (notePosition != -1) {
                        noteDownload.fileName = ToastUtils.getFileName(notesEntity);
                        noteDownload.filePosition = notePosition;
                    }
                    // ReadHistoryEntity is used through its BookEntity type; book icon, name and
                    // author are copied only when a history entry was passed in.
                    BookEntity bookEntity = this.readHistory;
                    if (bookEntity != null) {
                        noteDownload.bookIcon = bookEntity.bookImage;
                        noteDownload.bookName = bookEntity.bookName;
                        noteDownload.bookAuthor = bookEntity.bookAuthor;
                    }
                    // The note is saved before the download is queued. The callback is added after
                    // startDownload, so it only sees events raised once it is registered.
                    DatabaseManager.getInstance().getDao5().saveNote(notesEntity);
                    DownloadManager.getInstance().startDownload(noteDownload);
                    DownloadManager.getInstance().addCallback(this.readListener);
                    // The lookup runs right after queuing. State "2" is the one onCreate treats as
                    // a finished copy with a readable fileSavePath; any other state shows the
                    // caching icon, and no record shows the plain cache icon.
                    downLoadFileEntity = this.downLoadDao.findByPrefixAndUrl(notesEntity.prefix_code, this.isliList.get(0).note_media_path);
                    if (downLoadFileEntity != null) {
                        if (downLoadFileEntity.fileDownLoadState.equals("2")) {
                            this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cached_icon, 0, 0);
                        } else {
                            this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_caching_icon, 0, 0);
                        }
                    } else {
                        this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cache_icon, 0, 0);
                    }
                    ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
                    return;
                } else {
                    return;
                }
            } else if (FileUtils.isMobileConnected(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.save_isli_net_title);
                builder.setMessage(R.string.save_isli_net_content);
                builder.setNegativeButton(R.string.save_isli_net_pause, new SaveNoteClickListener(this, 0));
                builder.setPositiveButton(R.string.save_isli_net_continue, new SaveNoteClickListener(this, 1));
                builder.create().show();
                return;
            } else {
                return;
            }
        } else {
            ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
            return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.text_file_layout);
        StatusBarUtils.setStatusBar(this);
        this.rootView = findViewById(R.id.root_view);
        this.textPlayerText = findViewById(R.id.tv_text_player_text);
        this.titleBar = findViewById(R.id.title_bar);
        this.titleBar.getBackButton().setOnClickListener(new TextPlayerClickListener(this, 0));
        this.cacheImage = findViewById(R.id.cache_img);
        // A missing "from" extra counts as 2 (local file). Values other than 0 to 4 load nothing
        // and leave the views as inflated.
        int from = getIntent().getIntExtra("from", 2);
        // A local file gets no list or cache controls.
        if (from == 2) {
            this.titleBar.getRightImage().setVisibility(View.GONE);
            this.cacheImage.setVisibility(View.GONE);
            this.localPath = getIntent().getStringExtra("localMediaPath");
            loadLocalText(this.localPath, this.localPath);
        } else if (from == 4) {
            this.urlPath = getIntent().getStringExtra("url_path");
            this.titleBar.getRightImage().setVisibility(View.GONE);
            this.cacheImage.setVisibility(View.GONE);
            loadRemoteText(this.urlPath);
        } else if (from == 0) {
            this.isliList = (List) getIntent().getSerializableExtra("isliList");
            this.readHistory = (ReadHistoryEntity) getIntent().getSerializableExtra("bookentity");
            if (this.isliList != null && this.isliList.size() > 0) {
                this.urlPath = this.isliList.get(0).note_media_path;
            }
            // Reads the title from the first list entry when the list has one.
            String title = null;
            if (this.isliList != null && this.isliList.size() > 0) {
                // The title uses the first entry's targtName, or bookName when that is empty.
                title = this.isliList.get(0).targtName;
                if (TextUtils.isEmpty(title)) {
                    title = this.isliList.get(0).bookName;
                }
            }
            this.titleBar.setup(0, View.GONE, View.GONE, title);
            this.titleBar.getRightImage().setVisibility(View.VISIBLE);
            this.titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_list_icon_selector, 0, 0);
            this.titleBar.getRightImage().setText(R.string.list);
            this.titleBar.getRightImage().setOnClickListener(new TextPlayerClickListener(this, 1));
            this.cacheImage.setVisibility(View.GONE);
            loadRemoteText(this.urlPath);
        } else if (from == 3) {
            this.noteMark = (NoteMarkEntity) getIntent().getSerializableExtra("isli");
            this.license = (LicenseEntity) getIntent().getSerializableExtra("license");
            this.urlPath = getIntent().getStringExtra("txt_file");
            if (this.urlPath != null) {
                loadRemoteText(this.urlPath);
            } else {
                final NoteBaseEntity noteBaseEntity = (NotesEntity) getIntent().getSerializableExtra("noteEntity");
                if (noteBaseEntity != null) {
                    loadRemoteText(noteBaseEntity.note_media_path);
                }
            }
            this.titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_more_selector, 0, 0);
            this.titleBar.getRightImage().setText(R.string.more);
            this.titleBar.getRightImage().setVisibility(View.VISIBLE);
            this.titleBar.getRightImage().setOnClickListener(new TextPlayerClickListener(this, 2));
            this.cacheImage.setVisibility(View.GONE);
        } else if (from == 1) {
            this.isliList = (List) getIntent().getSerializableExtra("isliList");
            this.readHistory = (ReadHistoryEntity) getIntent().getSerializableExtra("bookentity");
            if (this.isliList != null && this.isliList.size() > 0) {
                this.urlPath = this.isliList.get(0).note_media_path;
            }
            // The database manager and dao are fetched lazily because only this branch and
            // saveNoteForOffline need them.
            if (this.downLoadManager == null) {
                this.downLoadManager = DatabaseManager.getInstance();
            }
            if (this.downLoadDao == null) {
                this.downLoadDao = this.downLoadManager.getSettingsDao();
            }
            // prefer an already downloaded copy of the text
            if (this.isliList != null && this.isliList.size() > 0) {
                this.downloadFile = this.downLoadDao.findByPrefixAndUrl(this.isliList.get(0).prefix_code, this.isliList.get(0).note_media_path);
                // "2".equals tolerates a null state; any other state leaves localPath null so the
                // remote load below runs.
                if (this.downloadFile != null && "2".equals(this.downloadFile.fileDownLoadState)) {
                    this.localPath = this.downloadFile.fileSavePath;
                    loadLocalText(this.localPath, this.localPath);
                }
            }
            this.titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_all_icon_selector, 0, 0);
            this.titleBar.getRightImage().setText(R.string.cache_all);
            this.titleBar.getRightImage().setVisibility(View.VISIBLE);
            // For a restricted book, both the cache-all button and the cache icon are hidden,
            // though their listeners are still attached below.
            if (this.readHistory != null && StringUtils2.isRestrictedBook(this.readHistory.bookId)) {
                this.titleBar.getRightImage().setVisibility(View.GONE);
                this.cacheImage.setVisibility(View.GONE);
            }
            this.titleBar.getRightImage().setOnClickListener(new TextPlayerClickListener(this, 3));
            this.cacheImage.setOnClickListener(new TextPlayerClickListener(this, 4));
            // The icon rule matches saveNoteForOffline: state "2" shows the cached icon, any other
            // state the caching icon, and no record the plain cache icon.
            if (this.isliList != null && this.isliList.size() > 0) {
                if (this.downloadFile != null) {
                    if (this.downloadFile.fileDownLoadState.equals("2")) {
                        this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cached_icon, 0, 0);
                    } else {
                        this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_caching_icon, 0, 0);
                    }
                } else {
                    this.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cache_icon, 0, 0);
                }
            }
            // localPath is set only when a finished cached copy was found, so the network is used
            // only as a fallback.
            if (this.localPath == null) {
                loadRemoteText(this.urlPath);
            }
        }
    }
}
