/*
 * Shows the user's reading history as a grid of books and folders, combining rows stored through
 * the book DAO with footprint and folder lists fetched from the server. loadFootprints sends the
 * footprint request with a weak reference to responseHandler, and the folder request in
 * applyFootprints gets one to requestHandler. The static helpers applyFootprints, applyFolderList
 * and showLocalFootprints receive the fragment and a reply or request parameters. They merge, save
 * and display the data in bookList, which is the same list the adapter draws. The download
 * callbacks update the cell whose view tag equals the book id, and selectedIds records which book
 * ids need this fragment registered with BookDownloadManager again after a pause. The delete
 * callbacks act on the ids or lists that showFolderMenu and splitLocalAndOnline stored before the
 * popup was shown.
 */
package app.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookShelfForderActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.adapter.BookshelfAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfBaseGridView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.DeleteBookPopupWindow;
import com.lorvolin.mprepubreader.widgets.nomal.PullToRefreshMoveGridview;

import app.audio.FileUtils;
import app.audio.PlaylistCache;
import app.bookclub.ReaderRequests;
import app.bookclub2.MainTabListener;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.database.ReaderTableDao;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import http.HttpClient2;
import analytics.Analytics;
import util.DateFormatter;
import app.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架
 */
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, DownloadCallback, app.callback.DeleteCallback {
    /**
     * Background load task; startSyncTask only starts one while this is null, so callers that want
     * a fresh load set it to null first.
     */
    ContactLoadTask syncTask = null;
    View loadingView;
    private View rootView;
    PullToRefreshMoveGridview gridView;
    FootprintDao bookDao;
    DefaultView emptyView;
    MainTabListener activityCallback;
    /**
     * Rows the adapter displays; the adapter is built on this same list object, so later updates
     * clear and refill it in place and then call notifyDataSetChanged.
     */
    List bookList;
    /**
     * Page of the last footprint reply applied; loadFootprints resets it to 0, and the apply
     * helpers copy page_index only when it is above 0.
     */
    public int pageIndex = 0;
    /**
     * Sent as the string "120" in the page_size field of every footprint request.
     */
    private int pageSize = 120;
    /**
     * Blocks a second footprint request while one is pending; uploadFolders also sets it, and the
     * apply helpers, refreshData and the reload path in onResume clear it.
     */
    boolean isRequesting = false;
    private boolean firstResume = true;
    BookshelfAdapter adapter;
    /**
     * Set once a merge yields rows to show; queryBooks clears it.
     */
    private boolean hasData;
    private BookDownloadManager readManager;
    int selectedIndex = -1;
    int scrollIndex;
    /**
     * Book id stored by showFolderMenu and read by the delete callbacks after the popup choice.
     */
    private String selectedBookId;
    /**
     * Footprint id stored by showFolderMenu; deleteBook sends it to the server when it is not
     * empty.
     */
    private String selectedFootprintId;
    private DeleteBookPopupWindow popupMenu;
    /**
     * Rows whose isLocal is not "0", filled by splitLocalAndOnline and deleted on the server by
     * deleteFolder.
     */
    private ArrayList onlineBooks = new ArrayList();
    private ArrayList localBooks = new ArrayList();
    /**
     * Static, so the flag is shared by all instances; applyPendingReload sets it and resetPullMode
     * clears it and restores the pull-from-start mode.
     */
    public static boolean needRefresh = false;
    public static boolean isSelecting = false;
    public static boolean enabled = true;
    /**
     * Rows queued by addFootprints; flushPendingFolders uploads them as folders and then empties
     * the list.
     */
    ArrayList pendingUploads = new ArrayList();
    /**
     * Set by saveToShelf after any database write it makes.
     */
    boolean hasChanged = false;
    /**
     * Read and cleared by applyPendingReload.
     */
    boolean needsReload = false;
    /**
     * Most recent list to show: the parsed server list, or the database rows reread after a merge.
     */
    ArrayList fetchedList;
    /**
     * Adapter position that refreshGridPosition removes.
     */
    int gridPosition;
    /**
     * Records the argument of the last loadFootprints call.
     */
    boolean forceRefresh;
    /**
     * Set by openFolder before the folder screen starts, so the following onResume skips its reset
     * block.
     */
    private boolean isNavigating = false;
    /**
     * Book ids with this fragment registered for download callbacks; onPause detaches each and
     * onResume registers each again.
     */
    private HashSet selectedIds = new HashSet<>();


    /**
     * Folder groups parsed by applyFolderList, or null when the reply was missing or had no
     * groups.
     */
    ArrayList folderList;
    /**
     * Folder id of the last folder opened through openFolder.
     */
    String lastFolderId = "";

    /**
     * Registered in onActivityCreated for eight actions and unregistered in onDestroyView.
     */
    private BroadcastReceiver updateReceiver = new BookshelfReceiver(this);

    /**
     * Its weak reference goes with the folder request in applyFootprints; pending messages are
     * removed in onDestroyView.
     */
    private Handler requestHandler = new ResultHandler(this, 0);
    /**
     * Its weak reference goes with the footprint request in loadFootprints; pending messages are
     * removed in onDestroyView.
     */
    private Handler responseHandler = new ResultHandler(this, 1);
    /**
     * Merge work lists, all cleared at the start of each merge in applyFootprints: local rows with
     * no server match left in this one.
     */
    ArrayList remainingList = new ArrayList();
    /**
     * Rows written back with updateAll: server rows that are new or whose local copy is not
     * flagged, plus unmatched flagged local rows.
     */
    ArrayList toUploadList = new ArrayList();
    /**
     * Local rows flagged with isUpdate 1 that the server also has; their progress is uploaded
     * after the merge.
     */
    ArrayList updatedList = new ArrayList();
    /**
     * Unmatched local rows without the update flag; saved with saveAll.
     */
    ArrayList newLocalList = new ArrayList();

    /**
     * Clicks on cells go to the listener objects set in refreshGrid and onCreateView; this method
     * does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup is created before any view exists and calls back into this fragment's
        // DeleteCallback methods.
        popupMenu = new DeleteBookPopupWindow(getActivity());
        popupMenu.setCallback(this);
    }

    @Override
    public void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);
        // The application-wide footprintsLoaded flag becomes true only after a reply with rows, so
        // until then each new activity creation asks the server again.
        if (!MPREpubReader.getInstance().footprintsLoaded) {
            this.loadFootprints(true);
        }
        // These actions are handled by BookshelfReceiver, which holds this fragment.
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateDb");
        filter.addAction("updateService");
        filter.addAction("createfolder");
        filter.addAction("updatefolder");
        filter.addAction("itemLong");
        filter.addAction("action_refresh_logininfo");
        filter.addAction("com.bookshelf.reshdata.eidt");
        filter.addAction("com.bookshelf.reshdata");
        FileUtils.registerReceiver(getActivity(), this.updateReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first background load once the view exists; it does nothing if a task is
        // already set.
        this.startSyncTask();
    }

    /**
     * Saves the rows to the database, queues them for the next flushPendingFolders upload and
     * clears the reader settings plus the per-book settings of pdf rows.
     */
    final void addFootprints(List footprints) {
        if (this.bookDao == null) {
            this.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        this.bookDao.saveAll(footprints);
        this.pendingUploads.addAll(footprints);
        clearSettingsPrefs();
        clearPdfCaches(footprints);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (MainTabListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * Always asks for the first page, because page_index is reset to 0 before it is put, e.g.
     * {"page_size":"120","page_index":"0"}; if a put fails the request is still sent with the
     * fields set so far.
     */
    final void loadFootprints(boolean requestWhole) {
        if (!isRequesting) {

            // Returns before isRequesting is set, so a later call can still send the request.
            if (getActivity() == null) {
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("p_version", "1");
                params.put("page_size", "" + this.pageSize);
                this.pageIndex = 0;
                params.put("page_index", "" + this.pageIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.forceRefresh = requestWhole;
            ReaderRequests requests = ReaderRequests.getInstance();
            // The reply reaches the fragment through responseHandler, which the request holds only
            // weakly.
            requests.requestFootprint(params, new WeakReference(this.responseHandler));
            // Cleared again when the reply is applied, when refreshData runs or when onResume
            // forces a reload.
            this.isRequesting = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and reused on later calls until onDestroyView sets rootView to
        // null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.book_shelf_fragment, container, false);
        }

        loadingView = rootView.findViewById(R.id.loading);
        gridView = (PullToRefreshMoveGridview) rootView.findViewById(R.id.footprint_grid);

        emptyView = (DefaultView) rootView.findViewById(R.id.defaultview);
        // The empty view shows a message and an action text whose click goes to ViewClickListener
        // with index 0.
        emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.no_foot_messages),
                MPREpubReader.getInstance().getString(R.string.go_to_shop));
        emptyView.setImage(R.drawable.icon_search);
        emptyView.actionText.setTextSize(20f);
        emptyView.actionText.setTextColor(getResources().getColor(R.color.vpi__bright_foreground_holo_light));
        emptyView.actionText.setOnClickListener(new ViewClickListener(this, 0));
        gridView.setShowIndicator(false);
        // Gives the inner grid a reference to its pull-to-refresh wrapper.
        gridView.getRefreshableView().setParentView(gridView);

        return rootView;
    }

    /**
     * Guarded by null, so repeated calls start one task; deleteFolder and refreshData null the
     * field to force another.
     */
    final void startSyncTask() {
        if (this.syncTask == null) {
            this.syncTask = new ContactLoadTask(this);
            this.syncTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels all pending HttpClient2 requests through its static methods, not just the ones
        // this fragment sent.
        HttpClient2.cancelAll();
        HttpClient2.clearPending();

        if (syncTask != null) {
            // Asks the task to stop, interrupting it if it is running.
            syncTask.cancel(true);
        }

        if (bookList != null) {
            bookList.clear();
        }
        if (localBooks != null) {
            localBooks.clear();
        }
        if (gridView != null) {
            gridView.getRefreshableView().setOnItemLongClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The whole teardown is inside try, so a failure such as an unregister without a prior
        // register is printed and super.onDestroyView still runs.
        try {
            if (gridView != null) {
                gridView.getRefreshableView().setOnScrollListener(null);
                gridView.getRefreshableView().setOnItemClickListener(null);
            }
            if (requestHandler != null) {
                // Removing queued messages stops a late server reply from being applied to a view
                // that is being destroyed.
                requestHandler.removeCallbacksAndMessages(null);
            }

            if (responseHandler != null) {
                responseHandler.removeCallbacksAndMessages(null);
            }

            if (rootView != null) {
                rootView = null;
            }

            if (adapter != null) {
                adapter = null;
            }

            // Clears the shared cache that openFolder fills for the folder screen.
            PlaylistCache.getInstance().clear();

            if (updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // An unfinished drag or move in the grid is reset so it does not carry over past the
        // pause.
        if (gridView.getRefreshableView().dragging
                || gridView.getRefreshableView().moving) {
            gridView.getRefreshableView().resetState();
        }
        // Folders changed on the shelf are uploaded whenever the fragment pauses.
        this.flushPendingFolders();

        // Detaches this fragment from each tracked download and drops the manager reference;
        // onResume fetches the manager again and re-registers.
        if (this.readManager != null) {
            if (this.selectedIds.size() > 0) {
                Iterator itr = this.selectedIds.iterator();
                while (itr.hasNext()) {
                    String bookId = (String) itr.next();
                    this.readManager.detachListener(this.readManager, bookId);
                }
            }
            this.readManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed after every pause, because onPause sets readManager to null.
        if (this.readManager == null) {
            this.readManager = BookDownloadManager.getInstance();
        }
        // Ids of every book the manager holds callbacks for are added, so downloads started
        // elsewhere also report to this fragment.
        if (this.readManager.callbacks.size() > 0) {
            Iterator itr = this.readManager.callbacks.keySet().iterator();
            while (itr.hasNext()) {
                String bookId = (String) itr.next();
                if (bookId != null) {
                    this.selectedIds.add(bookId);
                }
            }
        }
        if (this.selectedIds.size() > 0) {
            Iterator itr = this.selectedIds.iterator();
            while (itr.hasNext()) {
                String bookId = (String) itr.next();
                this.readManager.addCallback(bookId, this);
            }
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        // The application flag requests a full reload; isRequesting is cleared first so a request
        // left pending does not block it.
        if (MPREpubReader.getInstance().reloadFootprints) {
            this.isRequesting = false;
            this.loadFootprints(true);
            MPREpubReader.getInstance().reloadFootprints = false;
        }

        // isNavigating is set by openFolder; while it is true this block is skipped, and the flag
        // is cleared after it.
        if (!this.isNavigating) {
            resetPullMode();
            if (needRefresh) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.setSearchMode(true);
                }
            }
            this.isNavigating = false;
        }
        this.isNavigating = false;
        if (!this.firstResume) {
            this.firstResume = true;
        }
        // Reports the page start and resume to the analytics service under the name
        // "BookShelfFragment".
        Analytics.onPageStart("BookShelfFragment");
        Analytics.onResume(getActivity(), "BookShelfFragment");
    }

    /**
     * Creates the adapter on the first call that finds a grid, binds it to bookList and installs
     * the refresh, click, long-click and scroll listeners; later calls only notify it of changes.
     */
    final void refreshGrid() {
        if (this.bookList == null) {
            this.bookList = new ArrayList();
        }

        if (this.gridView != null) {
            if (this.adapter == null) {
                if (this.bookList == null) {
                    this.bookList = new ArrayList();
                }

                this.adapter = new BookshelfAdapter(this, this.getActivity(), this.bookList);
                gridView.setAdapter(this.adapter);
                // Pull-to-refresh on the grid is handled by StoragePermissionCallback.
                gridView.setOnRefreshListener(new StoragePermissionCallback(this));
                gridView.setOnItemClickListener(new ListItemClickListener(this, 0));
                gridView.getRefreshableView().setOnItemLongClickListener(new ListItemLongClickListener(this));
                gridView.getRefreshableView().setOnScrollListener(new ListScrollListener());
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

            // Makes the grid visible again if it was hidden.
            if (this.gridView != null && this.gridView.getVisibility() == View.GONE) {
                this.gridView.setVisibility(View.VISIBLE);
            }

            // Ends a pull-to-refresh animation that may still be showing.
            this.gridView.onRefreshComplete();
        }
    }

    /**
     * Cells are found by their view tag, which is the book id; if the cell is off screen the
     * lookup returns null and that null is handed to the adapter.
     */
    @Override
    public void onDownloadPrepared(ReadHistoryEntity item) {
        if (this.adapter != null && this.gridView != null) {
            View progress = this.gridView.findViewWithTag(item.bookId);

            this.adapter.updateDownloadProgress(progress, null);

            // The id is recorded so the callback is registered again after a pause.
            this.selectedIds.add(item.bookId);

            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(item.bookId), true);
        }
    }

    @Override
    public void onDownloadStart(FileEntity downloadedItem) {
        // Only files whose save path ends with ".pdf" get a progress update; other files return
        // before the loading state or the row's download flag are touched.
        if (this.gridView != null && this.adapter != null) {
            if (downloadedItem.fileSavePath.endsWith(".pdf")) {
                this.adapter.updateDownloadProgress(this.gridView.findViewWithTag(downloadedItem.fileId), downloadedItem);
            } else {
                return;
            }

            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(downloadedItem.fileId), true);
            // Marks the matching row in bookList as not downloaded.
            this.updateDownloadState(downloadedItem.fileId, false);
        }
    }

    /**
     * Resets the cell's download display and marks the row as not downloaded.
     */
    @Override
    public void onDownloadPaused(FileEntity downloadedItem) {
        if (this.gridView != null && this.adapter != null) {
            View progressView = this.gridView.findViewWithTag(downloadedItem.fileId);
            this.adapter.resetDownloadState(this.gridView.findViewWithTag(downloadedItem.fileId));

            if (progressView != null) {
                this.adapter.setLoadingVisible(progressView, true);
            }

            this.updateDownloadState(downloadedItem.fileId, false);
        }
    }

    /**
     * Shows a toast with the file name in 《》 followed by the downed_over string, stops tracking
     * the id, hides the download icon and marks the row as downloaded.
     */
    @Override
    public void onDownloadResumed(FileEntity downloadedItem) {
        if (!TextUtils.isEmpty(downloadedItem.fileName)) {
            this.showToast("《" + downloadedItem.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));

            this.selectedIds.remove(downloadedItem.fileId);
        }
        if (this.gridView != null && this.adapter != null) {
            View progress = this.gridView.findViewWithTag(downloadedItem.fileId);
            if (progress != null) {
                View downloadingView = progress.findViewById(R.id.download_book_view);
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.INVISIBLE);
                }
            }

            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(downloadedItem.fileId), true);
        }
        // Runs even when the grid or adapter is gone, so the row's flag is kept up to date for the
        // next redraw.
        this.updateDownloadState(downloadedItem.fileId, true);

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the cell, stops tracking the id and marks the row as not downloaded, then redraws the
     * grid.
     */
    @Override
    public void onDownloadComplete(FileEntity downloadedItem) {
        if (this.gridView != null && this.adapter != null) {

            this.adapter.resetDownloadState(this.gridView.findViewWithTag(downloadedItem.fileId));

            this.selectedIds.remove(downloadedItem.fileId);

            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(downloadedItem.fileId), true);
        }
        this.updateDownloadState(downloadedItem.fileId, false);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates progress only for files ending with ".pdf"; other types change nothing.
     */
    @Override
    public void onDownloadError(FileEntity downloadedItem) {
        if (this.gridView == null || this.adapter == null) {
            return;
        }

        if (downloadedItem.fileSavePath.endsWith(".pdf")) {
            this.adapter.updateDownloadProgress(this.gridView.findViewWithTag(downloadedItem.fileId), downloadedItem);
        } else {
            return;
        }

    }

    @Override
    public void onDownloadCancelled(FileEntity cancelledItem) {
        if (this.gridView == null || this.adapter == null) {
            return;
        }

        // If the item's view is not on screen, findViewWithTag gives null and nothing is changed.
        View cancelledView = this.gridView.findViewWithTag(cancelledItem.fileId);
        if (cancelledView != null) {
            cancelledView.findViewById(R.id.download_book_view)
                    .setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same steps as a completed download: reset the cell, stop tracking the id, clear the row's
     * downloaded flag and redraw.
     */
    @Override
    public void onFailed(String bookId) {
        if (this.adapter != null && this.gridView != null) {

            this.adapter.resetDownloadState(this.gridView.findViewWithTag(bookId));

            this.selectedIds.remove(bookId);
            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(bookId), true);
        }
        this.updateDownloadState(bookId, false);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other callbacks this passes false to setLoadingVisible while the request is
     * starting.
     */
    @Override
    public void onRequestStart(ReadHistoryEntity item) {
        if (this.adapter != null && this.gridView != null) {
            View progress = this.gridView.findViewWithTag(item.bookId);

            this.adapter.updateDownloadProgress(progress, null);

            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(item.bookId), false);
        }
    }

    @Override
    public void onRequestFailed(ReadHistoryEntity item) {
        if (this.adapter != null && this.gridView != null) {
            this.adapter.setLoadingVisible(this.gridView.findViewWithTag(item.bookId), true);
        }
    }

    /**
     * Looks up the download record for the selected book and current user and deletes the saved
     * file if it exists; the shelf row and database row stay.
     */
    @Override
    public void deleteLocalFiles() {
        String bookId = this.selectedBookId;
        ReaderTableDao readerDao = DatabaseManager.getInstance().getDownloadFileDao();
        if (readerDao != null) {
            FileEntity item = readerDao.getDownloadFileDetails(bookId, AppPrefs.getInstance().getUserId());
            if (item != null && item.fileSavePath != null) {
                File file = new File(item.fileSavePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void deleteSelected(boolean deleteFile) {
        deleteBookById(this.selectedBookId, deleteFile);
    }

    /**
     * With both ids the footprint is deleted on the server and DeleteCallback (index 0) gets the
     * book id; with only a book id the row is removed locally without its file; with no book id a
     * failure toast is shown.
     */
    @Override
    public void deleteBook() {
        String footprintId = this.selectedFootprintId;
        String bookId = this.selectedBookId;
        if (!TextUtils.isEmpty(footprintId) && !TextUtils.isEmpty(bookId)) {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("p_version", "1");
                requestParams.put("user_id", AppPrefs.getInstance().getUserId());
                JSONArray footprints = new JSONArray();
                footprints.put(footprintId);
                requestParams.put("footprints", footprints);
                ReaderRequests requests = ReaderRequests.getInstance();
                requests.deleteFootprints(requestParams, new DeleteCallback(this, bookId, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(footprintId) && !TextUtils.isEmpty(bookId)) {
            deleteBookById(bookId, false);
        } else {
            ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Deletes from the database first; if no row was removed a failure toast is shown and bookList
     * is left as it was.
     */
    public final void deleteBookById(String bookId, boolean deleteFile) {
        if (TextUtils.isEmpty(bookId)) {
            ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
            return;
        }
        if (this.bookDao == null) {
            this.bookDao = DatabaseManager.getInstance().getBookDao();
        }

        if (this.bookDao.deleteByBookId(bookId) <= 0) {
            ToastUtils.show(R.string.del_fail_note, Toast.LENGTH_SHORT);
            return;
        }
        ReadHistoryEntity targetEntity = null;
        // Removes the first row with this book id; the loop breaks right after remove, as
        // continuing the iterator after a direct list removal would throw
        // ConcurrentModificationException.
        Iterator itr = this.bookList.iterator();
        while (itr.hasNext()) {
            ReadHistoryEntity entity = (ReadHistoryEntity) itr.next();
            // folder rows carry no book id
            if (bookId.equals(entity.bookId)) {
                if (deleteFile) {
                    targetEntity = entity;
                }
                this.bookList.remove(entity);
                break;
            }
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        // Shows the empty view once the last row is gone.
        if (this.bookList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        // The file is deleted only when deleteFile was asked for and the removed row has a local
        // path; the toast reports whether File.delete succeeded.
        if (deleteFile && targetEntity != null && !TextUtils.isEmpty(targetEntity.localBookPath)
                && !TextUtils.isEmpty(targetEntity.localBookPath)) {
            File file = new File(targetEntity.localBookPath);
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtils.show(R.string.delete_file_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(R.string.delete_file_fail, Toast.LENGTH_SHORT);
                }
            }
        }

        // Clears the general reader settings and this book's per-user settings file.
        clearSettingsPrefs();
        clearPdfSettings(bookId);
    }

    /**
     * Works on the lists built by splitLocalAndOnline: local rows go through addFootprints, then a
     * new load task is started to redraw the shelf; online rows are removed on the server by their
     * readHostotyId.
     */
    @Override
    public void deleteFolder() {
        ArrayList onlineList = this.onlineBooks;
        ArrayList localList = this.localBooks;

        if (localList.size() > 0) {
            this.addFootprints(localList);
            this.syncTask = null;
            this.startSyncTask();
        }

        if (onlineList.size() > 0) {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("p_version", "1");
                requestParams.put("user_id", AppPrefs.getInstance().getUserId());
                JSONArray footprints = new JSONArray();
                for (int i = 0; i < onlineList.size(); ++i) {
                    footprints.put(((ReadHistoryEntity) onlineList.get(i)).readHostotyId);
                }
                requestParams.put("footprints", footprints);
                ReaderRequests requests = ReaderRequests.getInstance();
                // DeleteCallback (index 1) receives the list of online rows that were sent.
                requests.deleteFootprints(requestParams, new DeleteCallback(this, onlineList, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Empties the "epubreader_setting" preferences file; commit writes synchronously before
     * returning.
     */
    public final void clearSettingsPrefs() {
        SharedPreferences prefs = MPREpubReader.getInstance().
                getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = MPREpubReader.getInstance().
                getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The preferences file name joins user id and book id, e.g. user "42" and book "1001" give
     * "42_1001"; mode 4 is Context.MODE_MULTI_PROCESS, and apply writes in the background.
     */
    public final void clearPdfSettings(String bookId) {
        String userId = AppPrefs.getInstance().getUserId();
        SharedPreferences prefs = MPREpubReader.getInstance().
                getSharedPreferences(userId + "_" + bookId, 4);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Clears per-book settings for each row whose bookType equals exactly "pdf" in lower case.
     */
    public final void clearPdfCaches(List entityList) {
        Iterator itr = entityList.iterator();
        while (itr.hasNext()) {
            ReadHistoryEntity entity = (ReadHistoryEntity) itr.next();
            if (entity.bookType.equals("pdf")) {
                this.clearPdfSettings(entity.bookId);
            }
        }
    }

    /**
     * Returns true when it closed the popup, false when no popup was showing.
     */
    public final boolean dismissPopupIfShowing() {
        if (this.popupMenu != null && this.popupMenu.isShowing()) {
            this.popupMenu.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Runs only while needRefresh is set: clears it, returns the grid to pull-from-start refresh,
     * redraws and uploads pending folders.
     */
    public final void resetPullMode() {
        if (needRefresh) {
            needRefresh = false;
            this.gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            this.flushPendingFolders();
        }
    }

    /**
     * An active network counts as online; only then is a new load task started, while the current
     * rows are redrawn either way and the loading view is hidden.
     */
    public final void refreshData() {
        this.isRequesting = false;
        ConnectivityManager connectivity = (ConnectivityManager) MPREpubReader.getInstance()
                .getSystemService("connectivity");
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        boolean connected = info != null;
        if (connected) {
            this.syncTask = null;
            this.startSyncTask();
        }

        if (this.bookList != null && this.bookList.size() > 0) {
            this.refreshGrid();
        }

        if (this.gridView != null) {
            this.gridView.onRefreshComplete();
        }
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Requires the adapter to exist; sets the shared needRefresh flag, redraws and switches the
     * main activity to search mode once per pending reload.
     */
    public void applyPendingReload() {
        if (this.needsReload) {
            needRefresh = true;
            this.adapter.notifyDataSetChanged();
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.setSearchMode(true);
            }
            this.needsReload = false;

        }
    }

    /**
     * Uploads pdf reading progress with read_progress and page_number, an empty source_upload_xml
     * and ReadHistorySyncCallback index 1; it locks the fragment, the same monitor as the epub
     * upload in applyFootprints.
     */
    private synchronized void uploadReadProgress(ReadHistoryEntity entity) {
        JSONObject uploadParams = new JSONObject();
        try {
            uploadParams.put("user_id", AppPrefs.getInstance().getUserId());
            uploadParams.put("p_version", "1");
            uploadParams.put("goods_id", entity.bookId);
            uploadParams.put("read_progress", entity.read_progress);
            uploadParams.put("page_number", entity.readNumber);
            uploadParams.put("source_upload_xml", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NoteJsonParser.requestUpload(uploadParams, new ReadHistorySyncCallback(this, entity, 1));
    }

    /**
     * Sends every folder in one request under "groups" and marks a request as pending;
     * isRequesting goes back to false only here on a JSON error.
     */
    private void uploadFolders(ArrayList folders) {
        if (folders == null) {
            return;
        }

        this.isRequesting = true;
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("user_id", AppPrefs.getInstance().getUserId());
            requestParams.put("p_version", "1");
            JSONArray groups = new JSONArray();
            for (int i = 0; i < folders.size(); ++i) {
                ReadHistoryEntity entity = (ReadHistoryEntity) folders.get(i);
                // Child book rows of the folder; their book ids form the "books" array.
                List emptyBooks = entity.mFolder;
                JSONArray groupObj = new JSONArray();
                JSONObject folderObj = new JSONObject();
                String flodername = entity.floderName;
                // A folder with no name gets a local default, which is put into the request like
                // any other name.
                if (TextUtils.isEmpty(flodername)) {
                    flodername = MPREpubReader.getInstance().getString(R.string.folder_name);
                }
                folderObj.put("name", flodername);
                // The date comes from the first child's folder time, or from the folder row itself
                // when it has no children, formatted as "yyyy-MM-dd HH:mm:ss".
                if (emptyBooks != null && emptyBooks.size() > 0) {
                    long ts = ((ReadHistoryEntity) emptyBooks.get(0)).folderYystemTime;
                    folderObj.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(ts)));
                } else {
                    long ts = entity.folderYystemTime;
                    folderObj.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(ts)));
                }
                folderObj.put("id", entity.folderId);

                for (int j = 0; j < emptyBooks.size(); ++j) {
                    groupObj.put(((ReadHistoryEntity) emptyBooks.get(j)).bookId);
                }
                folderObj.put("books", groupObj);
                groups.put(i, folderObj);
            }
            requestParams.put("groups", groups);
            // Endpoint is the server base URL plus the path stored under the url.killer.put_folder
            // property.
            String requestUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.put_folder");
            // FolderLoadCallback is given the same folders list that was uploaded.
            HttpClient2.post(new FolderLoadCallback(this, folders), requestUrl, requestParams.toString(), true);

        } catch (JSONException e) {
            this.isRequesting = false;
            e.printStackTrace();
        }
    }

    /**
     * A null argument leaves both lists unchanged; otherwise isLocal "0" goes to localBooks and
     * any other value, null included, to onlineBooks.
     */
    public final void splitLocalAndOnline(ArrayList bookEntityList) {
        if (bookEntityList != null) {
            this.localBooks.clear();
            this.onlineBooks.clear();

            for (int i = 0; i < bookEntityList.size(); ++i) {
                ReadHistoryEntity entity = (ReadHistoryEntity) bookEntityList.get(i);
                if ("0".equals(entity.isLocal)) {
                    this.localBooks.add(entity);
                } else {
                    this.onlineBooks.add(entity);
                }
            }
        }

    }

    public final void openBook(ReadHistoryEntity entity, String openMode) {
        // Without the manage-external-storage permission a dialog is shown and the book is not
        // opened on this call.
        boolean result = XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getManageExternalStoragePermission());
        if (!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.permission_request_title);
            builder.setMessage(R.string.rw_permission_request_msg);
            builder.setPositiveButton(R.string.enter, new PermissionDialogListener(this, 0));
            builder.setNegativeButton(R.string.reject, new PermissionDialogListener(this, 1));

            // The buttons exist only once the dialog is shown, so they are recoloured after
            // show().
            AlertDialog dialog = builder.show();

            //更改按键字体颜色
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue_text_color));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.nomal_text_color));
            return;
        }
        String bookType = entity.bookType;

        if (TextUtils.isEmpty(bookType)) {
            this.showToastResource(R.string.no_book_type);
            return;
        }

        // openMode "0" opens directly; otherwise pdf books (any letter case) open with a dialog
        // and everything else opens in the epub reader.
        if ("0".equals(openMode)) {
            if (this.readManager != null) {
                this.readManager.openBook(entity);
            } else {
                // A freshly obtained manager also gets this fragment as callback for the book, so
                // its download events reach the grid.
                this.readManager = BookDownloadManager.getInstance();
                this.readManager.addCallback(entity.bookId, this);
                this.readManager.openBook(entity);
            }
        } else if (bookType.equalsIgnoreCase("pdf")) {
            if (this.readManager != null) {
                // The pdf path registers the callback in both branches before opening.
                this.readManager.addCallback(entity.bookId, this);
                this.readManager.openBookWithDialog(entity, getActivity());
            } else {
                this.readManager = BookDownloadManager.getInstance();
                this.readManager.addCallback(entity.bookId, this);
                this.readManager.openBookWithDialog(entity, getActivity());
            }
        } else if (this.readManager != null) {
            this.readManager.openEpubReader(entity);
        } else {
            this.readManager = BookDownloadManager.getInstance();
            this.readManager.addCallback(entity.bookId, this);
            this.readManager.openEpubReader(entity);
        }

    }

    /**
     * Stores the ids for the delete callbacks, then shows the popup unless it is already showing;
     * position -1 marks a book row rather than a container.
     */
    public final void showFolderMenu(String bookId, String folderId, String orderNumber, String isLocal) {
        this.selectedBookId = bookId;
        this.selectedFootprintId = folderId;
        boolean isLocalBook = "0".equals(isLocal);
        this.popupMenu.bindDeleteText(-1, orderNumber, isLocalBook);
        if (this.popupMenu != null && !this.popupMenu.isShowing()) {
            // Centred, 30 px below the centre of the root view.
            this.popupMenu.showAtLocation(this.rootView, Gravity.CENTER, 0, 30);
        }
    }

    /**
     * 17 is the value of Gravity.CENTER, so this shows the menu at the same spot as
     * showFolderMenu, with an empty order number.
     */
    public final void showMenuAt(int containerPosition) {
        this.popupMenu.bindDeleteText(containerPosition, "", false);
        if (this.popupMenu != null && !this.popupMenu.isShowing()) {
            this.popupMenu.showAtLocation(this.rootView, 17, 0, 30);
        }
    }

    /**
     * Sets the downloaded flag on the first row with this id; null rows are skipped and an empty
     * id changes nothing.
     */
    private void updateDownloadState(String bookId, boolean enableDownload) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        Iterator itr = this.bookList.iterator();
        while (itr.hasNext()) {
            ReadHistoryEntity entity = (ReadHistoryEntity) itr.next();
            if (entity == null || !bookId.equals(entity.bookId)) {
                continue;
            }
            entity.isDownLoadEd = enableDownload;
            break;
        }

    }

    /**
     * A non-null folder list is updated as a whole; otherwise the single entity is saved, and
     * either way hasChanged is set.
     */
    public static void saveToShelf(BookShelfFragment fragment, ArrayList folders, ReadHistoryEntity folderEntity,
                                   boolean forceRefresh) {
        if (folders != null) {
            fragment.bookDao.updateAll(folders);
        } else {
            fragment.bookDao.saveEntity(folderEntity);
        }
        if (!fragment.hasChanged) {
            fragment.hasChanged = true;
        }
    }

    /**
     * The folder's rows travel through the PlaylistCache singleton, and only the name and id go in
     * the intent.
     */
    public static void openFolder(BookShelfFragment fragment, ArrayList folders, String folderName,
                                  String folderId) {
        // Keeps the next onResume from resetting pull mode when the user returns from the folder
        // screen.
        fragment.isNavigating = true;
        Intent intent = new Intent(fragment.getActivity(), BookShelfForderActivity.class);
        PlaylistCache cache = PlaylistCache.getInstance();
        cache.setList(folders);
        intent.putExtra("folderName", folderName);
        intent.putExtra("folderId", folderId);
        fragment.lastFolderId = folderId;
        fragment.startActivity(intent);
    }


    /**
     * Requires the adapter; removes the item at gridPosition and redraws.
     */
    public static void refreshGridPosition(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.adapter.removeItem(bookShelfFragment.gridPosition);
        bookShelfFragment.adapter.notifyDataSetChanged();
    }

    /**
     * Merges the folder groups returned by the server into the local shelf,
     * or uploads the local folders first if there are any pending.
     */
    static void applyFolderList(BookShelfFragment fragment, String response) {
        if (fragment.bookDao == null) {
            fragment.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        ReaderRequests.getInstance();
        ArrayList folders;
        if (response != null) {
            folders = new ArrayList();
            try {
                // Groups come from the "status" array; a missing or empty array leaves folders
                // null.
                JSONArray groups = new JSONObject(response).optJSONArray("status");
                if (groups != null && groups.length() != 0) {
                    for (int i = 0; i < groups.length(); ++i) {
                        JSONObject group = groups.optJSONObject(i);
                        // A group without "books" makes books null and the length call throws
                        // inside the try, so folders keeps only the groups added before it.
                        JSONArray books = group.optJSONArray("books");
                        String folderName = group.optString("name");
                        String folderId = group.optString("id");
                        long folderTime = DateFormatter.parseTime(group.optString("date"));
                        ReadHistoryEntity folder = new ReadHistoryEntity();
                        for (int j = 0; j < books.length(); ++j) {
                            String bookId = books.getString(j);
                            ReadHistoryEntity book = new ReadHistoryEntity();
                            book.bookId = bookId;
                            book.floderName = folderName;
                            book.folderYystemTime = folderTime;
                            book.folderId = folderId;
                            // view_type "2" is set only inside the book loop, so a group with no
                            // books keeps the entity's default view type.
                            folder.view_type = "2";
                            folder.mFolder.add(book);
                        }
                        folders.add(folder);
                    }
                } else {
                    folders = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            folders = null;
        }
        fragment.folderList = folders;
        if (folders != null && folders.size() != 0) {
            ArrayList localFolders = fragment.bookDao.getLocalBookshelf();
            // Local folders still waiting are uploaded instead, and this reply's groups are not
            // applied this time.
            if (localFolders.size() > 0) {
                fragment.uploadFolders(localFolders);
            } else {
                // Every child row is first moved out of its folder, then the server groups are
                // applied, so the stored grouping matches the reply.
                ArrayList inFolders = new ArrayList();
                for (Object row : fragment.bookDao.getAllHistory(false)) {
                    inFolders.addAll(((ReadHistoryEntity) row).mFolder);
                }
                fragment.bookDao.moveOutOfFolders(inFolders);
                // Rows are reread and bookList replaced in place only when the update changed at
                // least one row.
                if (fragment.bookDao.updateFolderChildren(fragment.folderList) > 0L) {
                    fragment.fetchedList = fragment.bookDao.getAllHistory(false);
                    if (fragment.bookList != null) {
                        fragment.bookList.clear();
                        fragment.bookList.addAll(fragment.fetchedList);
                    }
                }
            }
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            if (fragment.gridView != null) {
                fragment.gridView.onRefreshComplete();
            }
        } else {
            // With no server groups, any local folders are uploaded.
            ArrayList localFolders = fragment.bookDao.getLocalBookshelf();
            if (localFolders.size() > 0) {
                fragment.uploadFolders(localFolders);
            }
        }
    }

    /**
     * Parses the server footprints, merges them with the local reading history
     * and refreshes the shelf.
     */
    static void applyFootprints(BookShelfFragment fragment, JSONObject params, String response) {
        ReaderRequests.getInstance();
        ArrayList serverList;
        if (response == null) {
            serverList = null;
        } else {
            serverList = new ArrayList();
            try {
                JSONArray footprints = new JSONObject(response).optJSONArray("status");
                // A reply with no "status" array makes footprints null, and then no entity is
                // parsed.
                for (int i = 0; footprints != null && i < footprints.length(); ++i) {
                    JSONObject item = footprints.optJSONObject(i);
                    ReadHistoryEntity entity = new ReadHistoryEntity();
                    // Absent fields read as empty strings through optString, and gmt_time is
                    // turned into a time value for updateTime.
                    entity.bookType = item.optString("book_type");
                    entity.readHostotyId = item.optString("id");
                    entity.bookId = item.optString("goods_id");
                    entity.takeOffFlag = item.optString("takeoff_flag");
                    entity.trialFlag = item.optString("trial_flag");
                    entity.classification = item.optString("classification");
                    entity.reserve2 = item.optString("off_goods_readable");
                    entity.read_policy = item.optString("read_policy");
                    entity.isBuy = item.optString("buy_flag");
                    entity.bookPrice = item.optString("price");
                    entity.bookName = item.optString("name");
                    entity.bookAuthor = item.optString("author");
                    entity.bookImage = item.optString("cover_image_url");
                    entity.bookDes = item.optString("describe");
                    entity.contentId = item.optString("content_id");
                    entity.bookProductTime = item.optString("time");
                    entity.contentId = item.optString("content_id");
                    if (!TextUtils.isEmpty(entity.bookType) && "pdf".equalsIgnoreCase(entity.bookType)) {
                        entity.readHistory = item.optString("last_read_process");
                    } else {
                        entity.readHistory = item.optString("last_read_process");
                    }
                    entity.last_read_cfi = item.optString("last_read_cfi");
                    entity.note_number = item.optString("note_number");
                    entity.updateTime = DateFormatter.parseTime(item.optString("gmt_time"));
                    serverList.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fragment.fetchedList = serverList;
        // -1: nothing from the server, 0: no local history to merge, 1: merged
        int syncState;
        // No server rows sets state -1; no local rows sets state 0; otherwise the two lists are
        // merged and state is 1.
        if (serverList != null && serverList.size() != 0) {
            if (fragment.bookDao == null) {
                fragment.bookDao = DatabaseManager.getInstance().getBookDao();
            }
            ArrayList localList = fragment.bookDao.getLocalBooks();
            if (localList.size() == 0) {
                syncState = 0;
            } else {
                fragment.remainingList.clear();
                fragment.toUploadList.clear();
                fragment.updatedList.clear();
                fragment.newLocalList.clear();
                fragment.remainingList.addAll(localList);
                // Example: local A(flag 1), B(flag 0), C(flag 1), D(flag 0) and server A, B, E
                // give updatedList [A], toUploadList [B, E, C] and newLocalList [D].
                Iterator itr = serverList.iterator();
                while (itr.hasNext()) {
                    ReadHistoryEntity entity = (ReadHistoryEntity) itr.next();
                    String bookId = entity.bookId;
                    boolean found = false;
                    Iterator localItr = localList.iterator();
                    while (localItr.hasNext()) {
                        ReadHistoryEntity localEntity = (ReadHistoryEntity) localItr.next();
                        if (!bookId.equals(localEntity.bookId)) {
                            continue;
                        }
                        // A flagged local copy has progress not yet on the server, so it is kept
                        // and uploaded; otherwise the server row replaces it.
                        if (1 == localEntity.isUpdate) {
                            fragment.updatedList.add(localEntity);
                        } else {
                            fragment.toUploadList.add(entity);
                        }
                        fragment.remainingList.remove(localEntity);
                        found = true;
                        break;
                    }
                    // A server row with no local copy is written with updateAll as well.
                    if (!found) {
                        fragment.toUploadList.add(entity);
                    }
                }
                if (fragment.remainingList.size() > 0) {
                    Iterator remainingItr = fragment.remainingList.iterator();
                    while (remainingItr.hasNext()) {
                        ReadHistoryEntity entity = (ReadHistoryEntity) remainingItr.next();
                        if (1 == entity.isUpdate) {
                            fragment.toUploadList.add(entity);
                            continue;
                        }
                        // newLocalList is cleared at the start of each merge, so only this merge's
                        // rows are saved.
                        fragment.newLocalList.add(entity);
                    }
                }
                if (fragment.toUploadList.size() > 0) {
                    fragment.bookDao.updateAll(fragment.toUploadList);
                }
                if (fragment.newLocalList.size() > 0) {
                    fragment.bookDao.saveAll(fragment.newLocalList);
                }
                // After a merge the shown list is reread from the database, not taken from the raw
                // server list.
                fragment.fetchedList = fragment.bookDao.getAllHistory(false);
                if (fragment.updatedList.size() > 0) {
                    Iterator updatedItr = fragment.updatedList.iterator();
                    while (updatedItr.hasNext()) {
                        ReadHistoryEntity entity = (ReadHistoryEntity) updatedItr.next();
                        // Pdf progress goes with a page number through uploadReadProgress; other
                        // types send read_progress and cfi with callback index 0.
                        if ("pdf".equalsIgnoreCase(entity.bookType)) {
                            fragment.uploadReadProgress(entity);
                            continue;
                        }
                        synchronized (fragment) {
                            JSONObject uploadParams = new JSONObject();
                            try {
                                uploadParams.put("user_id", AppPrefs.getInstance().getUserId());
                                uploadParams.put("p_version", "1");
                                uploadParams.put("goods_id", entity.bookId);
                                uploadParams.put("read_progress", entity.readHistory);
                                uploadParams.put("cfi", entity.last_read_cfi);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NoteJsonParser.requestUpload(uploadParams, new ReadHistorySyncCallback(fragment, entity, 0));
                        }
                    }
                }
                syncState = 1;
            }
        } else {
            syncState = -1;
        }
        // Once rows exist the empty view is hidden and the application records that footprints
        // have loaded.
        if (fragment.fetchedList != null && fragment.fetchedList.size() > 0) {
            if (!fragment.hasData) {
                fragment.hasData = true;
            }
            if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                fragment.emptyView.setVisibility(View.GONE);
            }
            if (!MPREpubReader.getInstance().footprintsLoaded) {
                MPREpubReader.getInstance().footprintsLoaded = true;
            }
        } else {
            if ((fragment.bookList == null || fragment.bookList.size() == 0)
                    && fragment.emptyView.getVisibility() == View.GONE) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
        // The reply is handled, so an empty one does not keep later loadFootprints calls blocked.
        fragment.isRequesting = false;
        if (fragment.fetchedList != null && fragment.fetchedList.size() > 0) {
            // A page_index above 0 appends to the shown rows; page 0 replaces them in place so the
            // adapter keeps its list.
            if (params.optInt("page_index") > 0) {
                fragment.pageIndex = params.optInt("page_index");
                fragment.bookList.addAll(fragment.fetchedList);
            } else {
                if (fragment.bookList != null) {
                    fragment.bookList.clear();
                } else {
                    fragment.bookList = new ArrayList();
                }
                fragment.bookList.addAll(fragment.fetchedList);
            }
            fragment.isRequesting = false;
            // A database read still pending may have run before the merge; its list is not shown
            // over this one.
            if (fragment.syncTask != null) {
                fragment.syncTask.cancel(false);
            }
            // Creates or refreshes the adapter with the new rows.
            fragment.refreshGrid();
        } else {
            if ((fragment.bookList == null || fragment.bookList.size() == 0)
                    && fragment.emptyView.getVisibility() == View.GONE) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Folders are requested only after footprints produced rows; the reply comes back through
        // requestHandler.
        if (fragment.fetchedList != null && fragment.fetchedList.size() > 0) {
            JSONObject folderParams = new JSONObject();
            try {
                folderParams.put("p_version", "1");
                folderParams.put("user_id", AppPrefs.getInstance().getUserId());
                ReaderRequests requests = ReaderRequests.getInstance();
                requests.getFolders(folderParams, new WeakReference(fragment.requestHandler));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
        // Hides the loading view whatever the reply contained.
        fragment.loadingView.setVisibility(View.GONE);
        // With no local history (state 0), the server rows are written to the database only after
        // they are shown.
        if (syncState == 0) {
            if (fragment.fetchedList != null && fragment.fetchedList.size() > 0) {
                fragment.bookDao.updateAll(fragment.fetchedList);
            }
        }
    }

    /**
     * Shows the reading history stored in the local database.
     */
    static void showLocalFootprints(BookShelfFragment fragment, JSONObject params) {
        // Shows the stored history instead of a server reply.
        if (fragment.bookDao == null) {
            fragment.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        ArrayList localList = fragment.bookDao.getAllHistory(false);
        if (localList.size() > 0) {
            // Same paging rule as applyFootprints: page above 0 appends, page 0 replaces in place.
            if (params.optInt("page_index") > 0) {
                fragment.pageIndex = params.optInt("page_index");
                fragment.bookList.addAll(localList);
            } else {
                if (fragment.bookList != null) {
                    fragment.bookList.clear();
                } else {
                    fragment.bookList = new ArrayList();
                }
                fragment.bookList.addAll(localList);
            }
            if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                fragment.emptyView.setVisibility(View.GONE);
            }
        } else {
            // No stored rows clears the grid, turns the main activity's search mode off and shows
            // the empty view.
            if (fragment.bookList != null) {
                fragment.bookList.clear();
            }
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            if (mainActivity != null) {
                mainActivity.setSearchMode(false);
            }
            if (fragment.emptyView.getVisibility() == View.GONE) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Clears the pending-request guard so the next loadFootprints call can run.
        fragment.isRequesting = false;
        fragment.refreshGrid();
        if (fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
    }

    /**
     * The shelf's folders from the database (grouped, as uploadFolders reads each one's books) are
     * uploaded first, then the pending list, which is cleared even before its request is answered.
     */
    private void flushPendingFolders() {
        if (this.bookDao == null) {
            this.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        ArrayList updates = this.bookDao.getLocalBookshelf();
        // uploadFolders is called for each non-empty list, so a pause with both kinds pending
        // sends two requests.
        if (updates.size() > 0) {
            this.uploadFolders(updates);
        }
        if (this.pendingUploads.size() > 0) {
            this.uploadFolders(this.pendingUploads);
            this.pendingUploads.clear();
        }
    }

    /**
     * An empty keyword returns all stored history; otherwise getHistoryPrioritized is asked with
     * the keyword; hasData is reset either way.
     */
    public static ArrayList queryBooks(BookShelfFragment bookShelfFragment, String keyword) {
        bookShelfFragment.hasData = false;
        if (bookShelfFragment.bookDao == null) {
            bookShelfFragment.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        ArrayList deletedBooks = new ArrayList();
        if (TextUtils.isEmpty(keyword)) {
            deletedBooks.addAll(bookShelfFragment.bookDao.getAllHistory(false));
        } else {
            deletedBooks.addAll(bookShelfFragment.bookDao.getHistoryPrioritized(keyword, false));
        }
        return deletedBooks;
    }
}
