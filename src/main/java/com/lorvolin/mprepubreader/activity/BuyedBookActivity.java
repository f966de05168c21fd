/*
 * Shows the user's purchased books in a pull-to-refresh grid and keeps that grid in step with a
 * local book database and with book downloads. A list request goes out through ReaderRequests.
 * parseBookList turns the JSON reply into ReadHistoryEntity items, merges them with local records
 * by writing new ones and deleting stale ones, and fills bookList; showLocalBooks fills bookList
 * from the database alone. The adapter is bound to the bookList instance that exists when it is
 * created, so the list is cleared and refilled in place. The DownloadCallback methods find each
 * book's grid cell by its id tag and update progress, icons and the isDownLoadEd flag, and
 * onResume re-registers the activity for pending downloads.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ReadHistoryAdapter2;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.PullToRefreshGridview;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import app.audio.FileUtils;
import app.audio.PlaylistCache;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import http.HttpClient2;
import app.bookclub.ReaderRequests;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the purchased-book grid, and the DownloadCallback that receives download events for
 * the books it opens or re-registers in onResume.
 */
public class BuyedBookActivity extends Activity implements View.OnClickListener, DownloadCallback {
    /**
     * 列表
     */
    List bookList;
    /**
     * 下拉刷新相关
     */
    private PullToRefreshGridview gridView;
    /**
     * 适配器
     */
    private ReadHistoryAdapter2 adapter;
    /**
     * 默认显示View
     */
    DefaultView defaultView;
    /**
     * 数据管理
     */
    private FootprintDao dataManager;
    /**
     * 异步读取数据库记录
     */
    BuyedBookLoadTask loadTask = null;
    /**
     * 页码
     */
    public int pageIndex = 0;
    /**
     * 每页数量
     */
    private int pageSize = 120;
    /**
     * 加载框
     */
    View loadingView;
    /**
     * Set to true by requestBookList when a list request is sent; it is not read in this class.
     */
    boolean requesting;
    // 是否在加载
    boolean loading = false;
    /**
     * 是否有数据
     */
    private boolean hasData;
    /**
     * 是否加载完毕
     */
    boolean loaded = false;
    /**
     * 下载
     */
    private BookDownloadManager downloadManager;
    /**
     * Book ids whose download callbacks onResume re-registers with this activity. Ids are added in
     * onDownloadPrepared and from the manager's callback keys, and removed on onFailed, on
     * onDownloadComplete, and on onDownloadResumed when the file name is non-empty.
     */
    private HashSet pendingIds = new HashSet();


    /**
     * 数据更新监控
     */
    private BroadcastReceiver updateReceiver = new ActivityBroadcastReceiver(BuyedBookActivity.this, 3);
    /**
     * 接收请求结果的Handler
     */
    private Handler handler = new ActivityMessageHandler(BuyedBookActivity.this, 7);
    /**
     * Result of the last parseBookList call: the filtered network list, or the database list
     * re-read after a merge. It is null when the response was null.
     */
    ArrayList readHistoryList;
    // 以下是请求已购列表后与本地记录比对时的分类缓存
    // 本地中有但网络上没有的书籍列表
    ArrayList unmatchedEntries = new ArrayList();
    // 待写入本地数据库的书籍
    ArrayList newEntries = new ArrayList();
    // 本地有更新标记且网络端也有的书
    ArrayList updatedEntries = new ArrayList();
    // 待从本地删除的书籍
    ArrayList staleEntries = new ArrayList();

    /**
     * Only the title bar's back button is handled; it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    /**
     * Views are bound before the receiver is registered and loadBooks runs, because the parse and
     * display helpers read defaultView, loadingView and gridView directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_book_layout);
        loadingView = findViewById(R.id.loading);
        this.gridView = (PullToRefreshGridview) findViewById(R.id.footprint_grid);
        this.defaultView = (DefaultView) findViewById(R.id.defaultview);
        this.defaultView.setMessage(MPREpubReader.getInstance().getString(R.string.no_byu_messages), null);
        this.defaultView.setImage(R.drawable.icon_search);
        // actionText is a public field of DefaultView, styled here with a fixed 20f text size.
        defaultView.actionText.setTextSize(20f);
        defaultView.actionText.setTextColor(getResources().getColor(R.color.vpi__bright_foreground_holo_light));
        this.gridView.setShowIndicator(false);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        mTitleBarView.findViewById(R.id.titlebar_back).setOnClickListener(this);
        TextView titlebarTxt = (TextView) mTitleBarView.findViewById(R.id.titlebar_text);
        titlebarTxt.setText(R.string.buy_book_);
        mTitleBarView.setMidImageVisibility(View.GONE);
        mTitleBarView.setRightTextVisibility(View.GONE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateDb");
        intentFilter.addAction("updateService");
        intentFilter.addAction("action_refresh_logininfo");
        // The receiver listens for "updateDb", "updateService" and "action_refresh_logininfo". It
        // is registered through FileUtils, and onDestroy unregisters it.
        FileUtils.registerReceiver(this, this.updateReceiver, intentFilter);
        loadBooks();
    }

    /**
     * Teardown cancels outstanding HTTP work and the load task before clearing bookList and
     * listeners, so late results find an empty list.
     */
    @Override
    protected void onDestroy() {
        HttpClient2.cancelAll();
        HttpClient2.clearPending();
        if (this.loadTask != null) {
            loadTask.cancel(true);
        }
        if (bookList != null)
            bookList.clear();

        if (gridView != null)
            gridView.getRefreshableView().setOnItemLongClickListener(null);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The try block keeps that from skipping super.onDestroy.
        try {
            unregisterReceiver(updateReceiver);

            if (gridView != null) {
                gridView.getRefreshableView().setOnScrollListener(null);
                gridView.getRefreshableView().setOnItemClickListener(null);
            }
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            if (adapter != null) {
                adapter = null;
            }
            PlaylistCache.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds the adapter lazily on the first call with a non-null gridView. The same call wires
     * the pull-to-refresh and item-click listeners once. Later calls only notify the adapter, so
     * callers must change the contents of bookList rather than assign a new list once the adapter
     * exists.
     */
    final void refreshAdapter() {
        if (this.bookList == null)
            this.bookList = new ArrayList();
        if (this.gridView != null) {
            if (adapter == null) {
                if (this.bookList == null)
                    this.bookList = new ArrayList();
                adapter = new ReadHistoryAdapter2(this, this.bookList, 0);
                this.gridView.setAdapter(adapter);
                PullToRefreshGridview grid = this.gridView;
                grid.setOnRefreshListener(new MultiCallbackHandler(this, 7));
                grid.setOnItemClickListener(new ItemClickDispatcher(this, 6));
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if ((gridView != null) && (gridView.getVisibility() == View.GONE))
                gridView.setVisibility(View.VISIBLE);
            // Ends any running pull-to-refresh animation, whether or not the data changed.
            gridView.onRefreshComplete();
        }
    }

    /**
     * 更新列表中对应图书的已下载标记
     *
     * @param id   图书ID
     * @param show 是否已下载
     */
    private void setDownloaded(String id, boolean show) {
        // Only the first list entry with a matching bookId is updated; nothing is done before
        // bookList is loaded.
        if (TextUtils.isEmpty(id) || bookList == null)
            return;
        // Entries are cast to ReadHistoryEntity, so bookList must hold only that type.
        for (Object entity : bookList) {
            if ((entity != null) && (id.equals(((ReadHistoryEntity) entity).bookId))) {
                ((ReadHistoryEntity) entity).isDownLoadEd = show;
                break;
            }
        }
    }

    /**
     * Sends one request for the first page of purchased books. The loading flag blocks a second
     * request until resetLoading, parseBookList with results, showLocalBooks or reload clears it.
     */
    static void requestBookList(BuyedBookActivity activity) {
        if (!activity.loading) {
            JSONObject param = new JSONObject();
            try {
                AppPrefs.getInstance();
                param.put("user_id", AppPrefs.getUserId());
                param.put("p_version", "1");
                param.put("page_size", "" + activity.pageSize);
                // pageIndex is reset first, so page_index is always "0". With pageSize 120, the
                // request asks for entries 0 to 119.
                activity.pageIndex = 0;
                param.put("page_index", "" + activity.pageIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.requesting = true;
            ReaderRequests.getInstance();
            // ReaderRequests receives only a weak reference to handler, so the pending request
            // does not hold it strongly.
            WeakReference<Handler> reference = new WeakReference<>(activity.handler);
            ReaderRequests.requestFootprint(param, reference);
            activity.loading = true;
        }
    }

    /**
     * Clears loading so the next requestBookList call is not ignored.
     */
    static void resetLoading(BuyedBookActivity activity) {
        activity.loading = false;
    }

    /**
     * loadBooks starts a task only while loadTask is null, so clearing it allows the next load.
     */
    static void clearLoadTask(BuyedBookActivity activity) {
        activity.loadTask = null;
    }

    static void markLoaded(BuyedBookActivity activity) {
        activity.loaded = true;
    }

    /**
     * Parses the purchased list from response, reconciles it with the local database, updates the
     * empty-state view and bookList, and finally hides the loading view. syncState records which
     * path ran: -1 for a null or empty network list, 0 when the database had no books (the network
     * list is stored at the end), and 1 when a merge ran and the list was re-read from the
     * database.
     */
    static void parseBookList(BuyedBookActivity activity, JSONObject param, String response) {
        ReaderRequests.getInstance();
        ArrayList<ReadHistoryEntity> list;
        // A null response yields a null list, which leads to syncState -1 and the empty-state
        // check below.
        if (response == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            try {
                // optJSONArray returns null when "status" is missing or not an array, and the
                // list is then left empty.
                JSONArray arr = new JSONObject(response).optJSONArray("status");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    String buyFlag = item.optString("buy_flag");
                    // Only items whose buy_flag is exactly "1" are kept. An item with buy_flag "0"
                    // or with the field missing is skipped.
                    if (!TextUtils.isEmpty(buyFlag) && "1".equals(buyFlag)) {
                        ReadHistoryEntity entity = new ReadHistoryEntity();
                        entity.isBuy = buyFlag;
                        entity.bookType = item.optString("book_type");
                        entity.readHostotyId = item.optString("id");
                        entity.bookId = item.optString("goods_id");
                        entity.takeOffFlag = item.optString("takeoff_flag");
                        entity.trialFlag = item.optString("trial_flag");
                        entity.classification = item.optString("classification");
                        entity.reserve2 = item.optString("off_goods_readable");
                        entity.read_policy = item.optString("read_policy");
                        entity.bookPrice = item.optString("price");
                        entity.bookName = item.optString("name");
                        entity.bookAuthor = item.optString("author");
                        entity.bookImage = item.optString("cover_image_url");
                        entity.bookDes = item.optString("describe");
                        entity.contentId = item.optString("content_id");
                        entity.bookProductTime = item.optString("time");
                        entity.contentId = item.optString("content_id");
                        // For PDF books, last_read_process goes into read_progress. For every
                        // other type it goes into readHistory.
                        if (!TextUtils.isEmpty(entity.bookType) && "pdf".equalsIgnoreCase(entity.bookType)) {
                            entity.read_progress = item.optString("last_read_process");
                        } else {
                            entity.readHistory = item.optString("last_read_process");
                        }
                        entity.last_read_cfi = item.optString("last_read_cfi");
                        entity.note_number = item.optString("note_number");
                        entity.updateTime = DisplayUtils.parseTime(item.optString("gmt_time"));
                        list.add(entity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activity.readHistoryList = list;
        // -1：网络无数据，0：本地无记录，1：已与本地记录合并
        int syncState;
        if (list != null && list.size() != 0) {
            // Decides between storing the whole network list (empty local store) and a full merge.
            ArrayList localList = activity.dataManager.getLocalBooks();
            if (localList.size() == 0) {
                syncState = 0;
            } else {
                if (activity.dataManager == null) {
                    activity.dataManager = DatabaseManager.getInstance().getBookDao();
                }
                // All classification caches, staleEntries included, are cleared before each sync.
                activity.unmatchedEntries.clear();
                activity.staleEntries.clear();
                activity.newEntries.clear();
                activity.updatedEntries.clear();
                activity.unmatchedEntries.addAll(localList);
                // Merge example: local A(isUpdate 1), B(0), C(0), D(1) against network A, B, E. A
                // matches a flagged local record, so local A goes to updatedEntries. B goes to
                // newEntries as the network copy, and E is unmatched, so it also goes to
                // newEntries. The leftovers C and D are then split: D is flagged and is kept in
                // newEntries, while C goes to staleEntries. The result is updateAll(B, E, D) and
                // deleteBooks(C).
                for (ReadHistoryEntity entity : list) {
                    String bookId = entity.bookId;
                    boolean matched = false;
                    // Linear scan of the local list for each network book, so the cost grows with
                    // the product of both sizes.
                    for (ReadHistoryEntity localEntity : (ArrayList<ReadHistoryEntity>) localList) {
                        if (!bookId.equals(localEntity.bookId)) {
                            continue;
                        }
                        // A local record flagged with isUpdate 1 wins over the network copy and is
                        // only collected in updatedEntries. Otherwise the network copy is queued
                        // to be written.
                        if (1 == localEntity.isUpdate) {
                            activity.updatedEntries.add(localEntity);
                        } else {
                            activity.newEntries.add(entity);
                        }
                        // Removing each matched record leaves unmatchedEntries holding only books
                        // that are local but absent from the network list.
                        activity.unmatchedEntries.remove(localEntity);
                        matched = true;
                        // 只处理第一条匹配的本地记录
                        break;
                    }
                    if (!matched) {
                        activity.newEntries.add(entity);
                    }
                }
                if (activity.unmatchedEntries.size() > 0) {
                    for (ReadHistoryEntity entity : (ArrayList<ReadHistoryEntity>) activity.unmatchedEntries) {
                        // Local-only books flagged for update are rewritten rather than deleted.
                        // Every other local-only book is removed from the database.
                        if (1 == entity.isUpdate) {
                            activity.newEntries.add(entity);
                            continue;
                        }
                        activity.staleEntries.add(entity);
                    }
                }
                if (activity.newEntries.size() > 0) {
                    activity.dataManager.updateAll(activity.newEntries);
                }
                if (activity.staleEntries.size() > 0) {
                    activity.dataManager.deleteBooks(activity.staleEntries);
                }
                // After the merge, the grid shows the database's full history rather than the raw
                // network list.
                activity.readHistoryList = activity.dataManager.getAllHistory(true);
                syncState = 1;
            }
        } else {
            syncState = -1;
        }
        // A non-empty result hides the empty view and sets the app-wide footprintsLoaded flag.
        if ((activity.readHistoryList != null) && (activity.readHistoryList.size() > 0)) {
            if (!(activity.hasData))
                activity.hasData = true;
            if (activity.defaultView.getVisibility() == View.VISIBLE)
                activity.defaultView.setVisibility(View.GONE);
            if (!(MPREpubReader.getInstance().footprintsLoaded))
                MPREpubReader.getInstance().footprintsLoaded = true;
        } else {
            // The empty view appears only when nothing is already on screen, so a failed refresh
            // does not hide books shown earlier.
            if ((activity.bookList == null || activity.bookList.size() == 0)
                    && activity.defaultView.getVisibility() == View.GONE)
                activity.defaultView.setVisibility(View.VISIBLE);
        }
        if ((activity.readHistoryList != null) && (activity.readHistoryList.size() > 0)) {
            // A positive page_index appends and records the page. Otherwise the existing list is
            // refilled in place so the adapter keeps its reference.
            if (param.optInt("page_index") > 0) {
                activity.pageIndex = param.optInt("page_index");
                activity.bookList.addAll(activity.readHistoryList);
            } else if (activity.bookList != null) {
                activity.bookList.clear();
                activity.bookList.addAll(activity.readHistoryList);
            }
            activity.loading = false;
            activity.refreshAdapter();
        } else {
            if ((activity.bookList == null || activity.bookList.size() == 0)
                    && activity.defaultView.getVisibility() == View.GONE)
                activity.defaultView.setVisibility(View.VISIBLE);
        }
        if (activity.gridView != null)
            activity.gridView.onRefreshComplete();
        // The loading view is hidden on every path, including a null response.
        activity.loadingView.setVisibility(View.GONE);
        // On first sync (syncState 0), the network list is saved after being shown, so the next
        // call takes the merge path.
        if (syncState == 0 && activity.readHistoryList != null && activity.readHistoryList.size() > 0) {
            activity.dataManager.updateAll(activity.readHistoryList);
        }
    }

    /**
     * Fills the grid from the database alone, using the same page rule as parseBookList. bookList
     * is created here only when it is null, and that can only happen before refreshAdapter has
     * built the adapter.
     */
    static void showLocalBooks(BuyedBookActivity activity, JSONObject param) {
        if (activity.dataManager == null) {
            activity.dataManager = DatabaseManager.getInstance().getBookDao();
        }
        ArrayList list = activity.dataManager.getAllHistory(true);
        if (list.size() > 0) {
            if (param.optInt("page_index") > 0) {
                activity.pageIndex = param.optInt("page_index");
                activity.bookList.addAll(list);
            } else {
                if (activity.bookList != null) {
                    activity.bookList.clear();
                } else {
                    activity.bookList = new ArrayList();
                }
                activity.bookList.addAll(list);
            }
            if (activity.defaultView.getVisibility() == View.VISIBLE)
                activity.defaultView.setVisibility(View.GONE);
        } else {
            // With no local books, the grid is emptied and the empty view shown.
            if (activity.bookList != null)
                activity.bookList.clear();
            if (activity.defaultView.getVisibility() == View.GONE)
                activity.defaultView.setVisibility(View.VISIBLE);
        }
        // Clears loading unconditionally, so a following requestBookList call is accepted.
        activity.loading = false;
        activity.refreshAdapter();
        if (activity.gridView != null)
            activity.gridView.onRefreshComplete();
    }

    /**
     * Returns a new list copied from the database: the whole history for an empty bookId,
     * otherwise getHistoryPrioritized for that id. hasData is reset to false as a side effect.
     */
    static ArrayList queryLocalBooks(BuyedBookActivity activity, String bookId) {

        activity.hasData = false;
        if (activity.dataManager == null) {
            activity.dataManager = DatabaseManager.getInstance().getBookDao();
        }
        ArrayList result = new ArrayList();
        if (TextUtils.isEmpty(bookId)) {
            result.addAll(activity.dataManager.getAllHistory(true));
        } else {
            result.addAll(activity.dataManager.getHistoryPrioritized(bookId, true));
        }
        return result;
    }

    /**
     * At most one BuyedBookLoadTask is started per non-null loadTask. Callers must null loadTask
     * through reload or clearLoadTask to load again.
     */
    final void loadBooks() {
        if (this.loadTask == null) {
            loadTask = new BuyedBookLoadTask(this);
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * Starts a new load only when getActiveNetworkInfo reports a network. Without one, it only
     * re-renders the current bookList. In both cases it ends the refresh animation and hides the
     * loading view.
     */
    public final void reload() {
        this.loading = false;
        if ((((ConnectivityManager) MPREpubReader.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null)) {
            this.loadTask = null;
            loadBooks();
        }

        if ((bookList != null) && (bookList.size() > 0))
            refreshAdapter();
        if (gridView != null)
            gridView.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only downloads saved as .pdf are shown here. The file id doubles as the book id, which is
     * the grid cell's tag and the key setDownloaded matches against.
     */
    @Override
    public void onDownloadStart(DownLoadFileTable.FileEntity fileEntity) {
        if ((this.gridView != null) && (this.adapter != null)) {
            if (!(fileEntity.fileSavePath.endsWith(".pdf"))) {
                return;
            }

            // findViewWithTag returns null when no grid child carries the tag, for example when
            // the cell is scrolled off screen.
            View v = this.gridView.findViewWithTag(fileEntity.fileId);
            this.adapter.updateDownloadProgress(v, fileEntity);

            View progressCell = this.gridView.findViewWithTag(fileEntity.fileId);
            ReadHistoryAdapter2.setProgressVisible(progressCell, true);

            setDownloaded(fileEntity.fileId, false);
        }
    }

    /**
     * Clears the cell's progress by passing a null entity, and records the id so onResume can
     * re-register for this download.
     */
    @Override
    public void onDownloadPrepared(ReadHistoryEntity data) {
        if ((adapter != null) && (gridView != null)) {
            adapter.updateDownloadProgress(gridView.findViewWithTag(data.bookId), null);
            pendingIds.add(data.bookId);
            ReadHistoryAdapter2.setProgressVisible(gridView.findViewWithTag(data.bookId), true);
        }
    }

    /**
     * Shows a toast with the book name in 《》 plus the downed_over text, hides the cell's download
     * button, and marks the entity as downloaded. The pending id is dropped only when fileName is
     * non-empty.
     */
    @Override
    public void onDownloadResumed(DownLoadFileTable.FileEntity fileEntity) {
        if (!TextUtils.isEmpty(fileEntity.fileName)) {
            ToastUtils.show("《" + fileEntity.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
            pendingIds.remove(fileEntity.fileId);
        }
        if ((gridView != null) && (adapter != null)) {
            View v = gridView.findViewWithTag(fileEntity.fileId);
            if (v != null) {
                View downloadView = v.findViewById(R.id.download_book_view);
                if (downloadView != null) {
                    downloadView.setVisibility(View.INVISIBLE);
                }
            }
            ReadHistoryAdapter2.setProgressVisible(gridView.findViewWithTag(fileEntity.fileId), true);
        }
        setDownloaded(fileEntity.fileId, true);
        if (adapter != null) {
            // Rebinding makes every visible cell reflect the isDownLoadEd flag changed above.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the download icons and clears the downloaded flag. The adapter is not notified
     * here, so the flag only shows on the next rebind.
     */
    @Override
    public void onDownloadPaused(DownLoadFileTable.FileEntity fileEntity) {
        if ((gridView != null) && (adapter != null)) {
            View v = gridView.findViewWithTag(fileEntity.fileId);
            ReadHistoryAdapter2.showDownloadIcons(gridView.findViewWithTag(fileEntity.fileId));
            if (v != null)
                ReadHistoryAdapter2.setProgressVisible(v, true);
            setDownloaded(fileEntity.fileId, false);
        }
    }

    /**
     * Restores the download icons, drops the pending id and clears the downloaded flag, then
     * rebinds the grid.
     */
    @Override
    public void onDownloadComplete(DownLoadFileTable.FileEntity fileEntity) {
        if ((gridView != null) && (adapter != null)) {
            ReadHistoryAdapter2.showDownloadIcons(gridView.findViewWithTag(fileEntity.fileId));
            pendingIds.remove(fileEntity.fileId);
            View v = gridView.findViewWithTag(fileEntity.fileId);
            ReadHistoryAdapter2.setProgressVisible(v, true);
        }
        setDownloaded(fileEntity.fileId, false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only .pdf downloads get a progress update on error. Other files change nothing.
     */
    @Override
    public void onDownloadError(DownLoadFileTable.FileEntity fileEntity) {
        if ((gridView == null) || (adapter == null)) {
            return;
        } else if (fileEntity.fileSavePath.endsWith(".pdf")) {
            View v = gridView.findViewWithTag(fileEntity.fileId);
            adapter.updateDownloadProgress(v, fileEntity);
        }
    }

    /**
     * The cell's progress view is made visible again after a failed request.
     */
    @Override
    public void onRequestFailed(ReadHistoryEntity data) {
        if ((this.adapter != null) && (this.gridView != null)) {
            ReadHistoryAdapter2.setProgressVisible(gridView.findViewWithTag(data.bookId), true);
        }
    }

    /**
     * Resets the cell's progress display and hides its progress view while the request runs.
     */
    @Override
    public void onRequestStart(ReadHistoryEntity data) {
        if ((adapter != null) && (gridView != null)) {
            adapter.updateDownloadProgress(gridView.findViewWithTag(data.bookId), null);
            ReadHistoryAdapter2.setProgressVisible(gridView.findViewWithTag(data.bookId), false);
        }
    }

    /**
     * Shows the cell's download button again. The download_book_view child is looked up without a
     * null check.
     */
    @Override
    public void onDownloadCancelled(DownLoadFileTable.FileEntity fileEntity) {
        if ((gridView != null) && (adapter != null)) {
            View v = gridView.findViewWithTag(fileEntity.fileId);
            if (v != null) {
                v.findViewById(R.id.download_book_view).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * s is the book id. The cell is reset to its download icons and the entity is marked not
     * downloaded.
     */
    @Override
    public void onFailed(String s) {
        if ((adapter != null) && (gridView != null)) {
            ReadHistoryAdapter2.showDownloadIcons(gridView.findViewWithTag(s));
            pendingIds.remove(s);
            ReadHistoryAdapter2.setProgressVisible(gridView.findViewWithTag(s), true);
        }
        setDownloaded(s, false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes by type and policy. An empty bookType shows a toast and stops. readPolicy "0" goes to
     * openBook, "pdf" (any case) goes to openReadable, and any other type goes to openEpubReader.
     * For example, a pdf book with readPolicy "1" takes the openReadable branch. That branch
     * registers this activity as the callback on every call; the others register only when
     * downloadManager is first obtained.
     */
    public final void openBook(ReadHistoryEntity entity, String readPolicy) {
        String bookType = entity.bookType;
        if (TextUtils.isEmpty(bookType)) {
            ToastUtils.show(R.string.no_book_type, Toast.LENGTH_SHORT);
            return;
        } else if ("0".equals(readPolicy)) {
            if (downloadManager != null) {
                downloadManager.openBook(entity);
            } else {
                downloadManager = BookDownloadManager.getInstance();
                downloadManager.addCallback(entity.bookId, this);
                downloadManager.openBook(entity);
            }
        } else if (bookType.equalsIgnoreCase("pdf")) {
            if (downloadManager != null) {
                downloadManager.addCallback(entity.bookId, this);
                downloadManager.openReadable(entity);
            } else {
                downloadManager = BookDownloadManager.getInstance();
                downloadManager.addCallback(entity.bookId, this);
                downloadManager.openReadable(entity);
            }
        } else if (downloadManager != null) {
            downloadManager.openEpubReader(entity);
        } else {
            downloadManager = BookDownloadManager.getInstance();
            downloadManager.addCallback(entity.bookId, this);
            downloadManager.openEpubReader(entity);
        }
    }

    /**
     * Copies every non-null id from the manager's callbacks map into pendingIds, then registers
     * this activity for each pending id. This way downloads started elsewhere, or before a pause,
     * report to this screen. It then rebinds the grid to pick up changed flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (downloadManager == null) {
            downloadManager = BookDownloadManager.getInstance();
        }
        if (downloadManager.callbacks.size() > 0) {
            for (String id : (Set<String>) downloadManager.callbacks.keySet()) {
                if (id != null) {
                    pendingIds.add(id);
                }
            }
        }
        if (pendingIds.size() > 0) {
            for (String id : (HashSet<String>) pendingIds) {
                downloadManager.addCallback(id, this);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
