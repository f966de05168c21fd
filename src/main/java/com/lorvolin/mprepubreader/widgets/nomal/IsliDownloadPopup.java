/*
 * Shows a full-screen popup that lists a book's linked notes for one version and lets the user
 * download their media. Notes come from the shared StateStore cache at construction and from JSON
 * passed to loadNotes, in both cases filtered to the popup's versionCode. A single row tap goes
 * through startDownload, while the "all" button builds a pending list in queueDownloads and hands
 * it to a WorkerThread. A DownloadStateListener is registered with the DownloadManager in the
 * constructor and removed in dismiss. refreshStatus shows the free storage and the number of
 * unfinished downloads for the book prefix.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.FileDownLoadStatusActivity;
import com.lorvolin.mprepubreader.adapter.MultiTypeListAdapter;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import app.audio.FileUtils;
import app.audio.StateStore;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadManager;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import app.util.StorageSpaceUtil;
import app.util.ToastUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class IsliDownloadPopup extends PopupWindow implements View.OnClickListener {

    Context context;
    private View contentView;
    TextView allButton;
    TextView manageButton;
    private TextView remainderText;
    private TextView countText;
    private TextView closeImage;
    ListView isliList;
    View manageLayout;

    /**
     * This prefix keys the note cache, the download-status table lookups and the saved version
     * preference.
     */
    private String bookPrefix;
    private String versionCode;
    private BookEntity bookEntity;

    MultiTypeListAdapter adapter;
    private DownloadStateListener downloadListener;
    /**
     * Entries are only appended, by the constructor and by loadNotes, and never cleared.
     */
    ArrayList<NotesEntity> notesList = new ArrayList();
    /**
     * Set by queueDownloads just before a WorkerThread is started with this popup.
     */
    ArrayList<DownLoadFileEntity> pendingList;

    Handler refreshHandler = new UiMessageHandler(this, 10);

    public IsliDownloadPopup(Context context, String versionCode, String prefix_code, String bookId, BookEntity bookEntity) {
        this.context = context;
        this.bookEntity = bookEntity;
        this.bookPrefix = prefix_code;
        this.versionCode = versionCode;
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.save_islitarget_layout, null);

        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

        // Color 0 is fully transparent, so no dimming is drawn behind the popup.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        allButton = (TextView) contentView.findViewById(R.id.all);
        manageButton = (TextView) contentView.findViewById(R.id.manage);
        manageLayout = contentView.findViewById(R.id.manage_layout);
        remainderText = (TextView) contentView.findViewById(R.id.remainder);
        countText = (TextView) contentView.findViewById(R.id.count);
        closeImage = (TextView) contentView.findViewById(R.id.close);
        isliList = (ListView) contentView.findViewById(R.id.isli_target);

        allButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        adapter = new MultiTypeListAdapter(this.context, this.notesList, this.bookPrefix, 2);
        isliList.setAdapter(adapter);

        // refreshStatus reads only storage space and the download table, so it can run before any
        // notes are loaded.
        refreshStatus();
        // Each popup registers its own listener; dismiss removes it again.
        downloadListener = new DownloadStateListener(this);
        DownloadManager.getInstance().addCallback(downloadListener);

        isliList.setOnItemClickListener(new ListItemClickListener(this, 2));

        // Only cached notes whose versionCode equals this popup's are kept; with no cache entry or
        // a null versionCode the list starts empty.
        List cachedNotes = StateStore.getInstance().getList(this.bookPrefix);
        ArrayList arrayList = new ArrayList();
        if (!(cachedNotes == null || this.versionCode == null)) {
            for (int i = 0; i < cachedNotes.size(); i++) {
                if (this.versionCode.equals(((NotesEntity) cachedNotes.get(i)).versionCode)) {
                    arrayList.add((NotesEntity) cachedNotes.get(i));
                }
            }
        }
        this.notesList.addAll(arrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Queues the note at the given index of notesList for download, and refuses types "5" and "6"
     * with a toast. For any other type it builds a DownLoadFileEntity, saves the note through the
     * DAO, starts the download and refreshes the list and the status line. An empty list does
     * nothing; otherwise the index must be in range.
     */
    static void startDownload(IsliDownloadPopup download, int index) {
        if (download.notesList != null && download.notesList.size() > 0) {
            NotesEntity entity = download.notesList.get(index);
            if (entity.note_type.equals("5")) {
                ToastUtils.show(R.string.h5_no_download, Toast.LENGTH_SHORT);
                return;
            } else if (entity.note_type.equals("6")) {
                ToastUtils.show(R.string.mixed_no_download, Toast.LENGTH_SHORT);
                return;
            } else {
                List cachedNotes = StateStore.getInstance().getList(download.bookPrefix);
                // one-based position of the note in the stored list, or -1 if absent
                int i = 0;
                while (true) {
                    if (i < cachedNotes.size()) {
                        // On a match, i is raised once more before the break, so a match at cache
                        // index 2 gives position 3. Running off the end gives -1.
                        if (entity.note_id.equals(((NotesEntity) cachedNotes.get(i)).note_id)) {
                            i++;
                            break;
                        }
                        i++;
                    } else {
                        i = -1;
                        break;
                    }
                }
                DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                downLoadFileEntity.fileId = entity.note_id;
                // A type "4" note that has an m3u8 path downloads the playlist and takes its size
                // from m3u8_video_size. Every other note uses note_media_path and leaves fileSize
                // unset.
                if (!entity.note_type.equals("4") || TextUtils.isEmpty(entity.m3u8_path)) {
                    downLoadFileEntity.downLoadUrl = entity.note_media_path;
                } else {
                    downLoadFileEntity.downLoadUrl = entity.m3u8_path;
                    downLoadFileEntity.fileSize = Long.valueOf(entity.m3u8_video_size);
                }

                downLoadFileEntity.fileType = entity.note_type;
                downLoadFileEntity.bookId = entity.book_id;
                downLoadFileEntity.prefix_code = entity.prefix_code;
                // Book details are optional; without a bookEntity the icon, name and author stay
                // unset.
                if (download.bookEntity != null) {
                    downLoadFileEntity.bookIcon = download.bookEntity.bookImage;
                    downLoadFileEntity.bookName = download.bookEntity.bookName;
                    downLoadFileEntity.bookAuthor = download.bookEntity.bookAuthor;
                }
                downLoadFileEntity.versionName = entity.versionName;
                downLoadFileEntity.version = entity.versionCode;
                // File name and position are set only when the note was found in the cache.
                if (i != -1) {
                    downLoadFileEntity.fileName = ToastUtils.getFileName(entity);
                    downLoadFileEntity.filePosition = i;
                }
                // The note is stored before the download starts.
                DatabaseManager.getInstance().getDao5().saveNote(entity);
                DownloadManager.getInstance().startDownload(downLoadFileEntity);
                // The list and counts are refreshed right away so the new download shows without
                // waiting for a callback.
                download.adapter.notifyDataSetChanged();
                download.refreshStatus();
            }
        }
    }

    /**
     * Parses notes from JSON and keeps those matching versionCode, then appends them to notesList.
     * If any matched, it caches the whole accumulated list; with a null versionCode or a null
     * parse result, nothing is added.
     */
    public final void loadNotes(String jsonstr) {
        ArrayList list = NoteJsonParser.parseIsliTargets(jsonstr);
        ArrayList arrayList = new ArrayList();
        if (!(list == null || this.versionCode == null)) {
            for (int i = 0; i < list.size(); i++) {
                if (this.versionCode.equals(((NotesEntity) list.get(i)).versionCode)) {
                    arrayList.add((NotesEntity) list.get(i));
                }
            }
        }
        if (arrayList.size() > 0) {
            this.notesList.addAll(arrayList);
            // The cache key comes from the first kept note's prefix_code, not from bookPrefix, and
            // the stored list includes every earlier entry.
            StateStore.getInstance().putList(((NotesEntity) arrayList.get(0)).prefix_code, this.notesList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void dismiss() {
        // The listener is unregistered first, so the DownloadManager no longer holds this popup's
        // listener once it is closed.
        DownloadManager.getInstance().removeCallback(downloadListener);
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                return;
            case R.id.all:
                // Download-all needs a network. Wi-Fi queues at once, mobile data first asks for
                // confirmation, and any other connection type does nothing.
                if (!FileUtils.isNetworkConnected()) {
                    ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
                    return;
                } else if (FileUtils.isWifiConnected(this.context)) {
                    queueDownloads();
                    return;
                } else if (FileUtils.isMobileConnected(this.context)) {
                    AlertDialog mDialog = new AlertDialog.Builder(this.context).create();
                    // Casting context to Activity requires the popup to have been created with an
                    // Activity context.
                    View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                    TextView contentView = (TextView) view.findViewById(R.id.content);
                    contentView.setText(this.context.getString(R.string.save_isli_net_content));
                    TextView confirmView = (TextView) view.findViewById(R.id.confirm);
                    TextView cancelView = (TextView) view.findViewById(R.id.cancel);
                    confirmView.setText(this.context.getString(R.string.save_isli_net_continue));
                    cancelView.setText(this.context.getString(R.string.save_isli_net_pause));
                    mDialog.show();
                    // Tags 0 and 1 tell confirm and cancel apart, and each listener is given the
                    // dialog.
                    confirmView.setOnClickListener(new AlertButtonClickListener(this, mDialog, 0));
                    cancelView.setOnClickListener(new AlertButtonClickListener(this, mDialog, 1));
                    mDialog.setContentView(view);
                    mDialog.setCancelable(false);
                    return;
                } else {
                    return;
                }
            case R.id.manage:
                // Opens the download-status screen with from set to 2 and an entity carrying this
                // book's id, name and prefix, then closes the popup.
                DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                if (this.bookEntity != null) {
                    downLoadFileEntity.bookId = this.bookEntity.bookId;
                    downLoadFileEntity.bookName = this.bookEntity.bookName;
                }
                downLoadFileEntity.prefix_code = this.bookPrefix;
                AppPrefs.getSingleton();
                // remember the version code shown for this book prefix
                SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                editor.putString(this.bookPrefix, this.versionCode);
                // commit writes synchronously, so the value is saved before the activity is
                // started.
                editor.commit();
                Intent intent = new Intent(this.context, FileDownLoadStatusActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("mDownLoadFileEntity", downLoadFileEntity);
                this.context.startActivity(intent);
                dismiss();
                return;
            default:
                return;
        }
    }

    /**
     * Builds a pending entity for every note not yet in state "2" in the download table. Types "5"
     * and "6" are left out. It then disables both buttons and starts a WorkerThread; an empty list
     * does nothing and leaves the buttons enabled.
     */
    final void queueDownloads() {
        if (this.notesList != null && this.notesList.size() > 0) {
            ArrayList arrayList = this.notesList;
            DownloadStatusDao statusDao = DatabaseManager.getInstance().getSettingsDao();
            ArrayList pending = new ArrayList();
            for (int i = 0; i < arrayList.size(); i++) {
                // The lookup uses bookPrefix and note_media_path, even for notes that download
                // from m3u8_path.
                DownLoadFileEntity existing = statusDao.findByPrefixAndUrl(this.bookPrefix, ((NotesEntity) arrayList.get(i)).note_media_path);
                // A missing row or any state other than "2" queues the note again; refreshStatus
                // also counts state "2" as finished.
                if (existing == null || !existing.fileDownLoadState.equals("2")) {
                    DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                    if (this.bookEntity != null) {
                        downLoadFileEntity.bookId = this.bookEntity.bookId;
                        downLoadFileEntity.bookAuthor = this.bookEntity.bookAuthor;
                        downLoadFileEntity.bookName = this.bookEntity.bookName;
                        downLoadFileEntity.bookIcon = this.bookEntity.bookImage;
                    }
                    downLoadFileEntity.prefix_code = this.bookPrefix;
                    downLoadFileEntity.fileId = ((NotesEntity) arrayList.get(i)).note_id;
                    if (!((NotesEntity) arrayList.get(i)).note_type.equals("4") || TextUtils.isEmpty(((NotesEntity) arrayList.get(i)).m3u8_path)) {
                        downLoadFileEntity.downLoadUrl = ((NotesEntity) arrayList.get(i)).note_media_path;
                    } else {
                        downLoadFileEntity.downLoadUrl = ((NotesEntity) arrayList.get(i)).m3u8_path;
                        downLoadFileEntity.fileSize = Long.valueOf(((NotesEntity) arrayList.get(i)).m3u8_video_size);
                    }

                    downLoadFileEntity.fileType = ((NotesEntity) arrayList.get(i)).note_type;
                    // Entities of type "5" or "6" are built but never added, in line with the
                    // refusal in startDownload.
                    if (!(downLoadFileEntity.fileType.equals("5") || downLoadFileEntity.fileType.equals("6"))) {
                        downLoadFileEntity.fileName = ToastUtils.getFileName((NotesEntity) arrayList.get(i));
                        // Position is one-based in notesList order, so the first note gets 1;
                        // startDownload uses the position in the cache instead.
                        downLoadFileEntity.filePosition = i + 1;
                        downLoadFileEntity.version = ((NotesEntity) arrayList.get(i)).versionCode;
                        downLoadFileEntity.versionName = ((NotesEntity) arrayList.get(i)).versionName;
                        // Every queued entity starts in state "4".
                        downLoadFileEntity.fileDownLoadState = "4";
                        pending.add(downLoadFileEntity);
                    }
                }
            }
            this.pendingList = pending;
            // Nothing in this method re-enables the buttons.
            this.allButton.setEnabled(false);
            this.manageButton.setEnabled(false);
            // A Thread starts only once, so a tap after an earlier run gets a new one.
            if (this.workerThread == null || this.workerThread.getState() != Thread.State.NEW) {
                this.workerThread = new WorkerThread(this);
            }
            this.workerThread.start();
        }
    }

    /**
     * Created in queueDownloads, and kept only while it is still NEW.
     */
    private WorkerThread workerThread;

    /**
     * Shows the free storage in gigabytes with one decimal place. It also shows the number of this
     * book's download rows not in state "2", and hides that count when it is zero or there are no
     * rows.
     */
    final void refreshStatus() {
        NumberFormat decimalFormat = new DecimalFormat("0.0");
        Double valueOf = Double.valueOf(StorageSpaceUtil.getAvailableSpace());
        // 1073741824 is 2^30, so 1610612736 available gives 1.5G and anything below 0.1 shows as
        // "<0.1G".
        double gigabytes = valueOf / Double.valueOf((double) 1073741824);
        String sizeText = gigabytes < 0.1d ? "<0.1G" : String.valueOf(decimalFormat.format(gigabytes)) + "G";
        remainderText.setText(this.context.getString(R.string.save_isli_remainder) + sizeText);
        ArrayList arrayList = DatabaseManager.getInstance().getSettingsDao().getEntitiesByPrefix(this.bookPrefix);
        // With no rows for the prefix, the count is hidden and the method returns early.
        if (arrayList == null || arrayList.size() <= 0) {
            countText.setVisibility(View.GONE);
            return;
        }
        int unfinished = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (!((DownLoadFileEntity) arrayList.get(i)).fileDownLoadState.equals("2")) {
                unfinished++;
            }
        }
        countText.setText(unfinished + "");
        countText.setVisibility(View.VISIBLE);
        // The count is hidden again when every row is finished, e.g. three rows all in state "2"
        // give 0.
        if (unfinished == 0) {
            countText.setVisibility(View.GONE);
        }
    }
}
