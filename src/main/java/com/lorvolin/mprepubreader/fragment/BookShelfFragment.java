/*
 * Shows the user's reading history as a pull-to-refresh book grid and keeps it in step with the
 * server and the local database. onActivityCreated calls loadHistory when the app has not yet
 * loaded footprints, and registers the broadcast receiver; onViewCreated starts a LoadTask.
 * access$5700 merges a history response with the database rows and then asks for folders on
 * refreshHandler; access$5200 applies the folder response. historyList is the list the adapter
 * displays and is refilled in place, while the loading flag lets only one history request run at a
 * time. Folder edits are queued and uploaded on pause and when edit mode ends, and download
 * callbacks update grid cells found by their book id tag.
 */
package com.lorvolin.mprepubreader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookShelfForderActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.adapter.BookGridAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.api.ProgressApi;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.biz.db.ReadHistoryDao;
import com.lorvolin.mprepubreader.biz.request.BookRequestManager;
import com.lorvolin.mprepubreader.bookclub.BookClubListener;
import com.lorvolin.mprepubreader.common.ApiConfig;
import com.lorvolin.mprepubreader.common.UrlConfig;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.fragment.shelf.BookShelfActionListener;
import com.lorvolin.mprepubreader.fragment.shelf.operation.BookOperationListener;
import com.lorvolin.mprepubreader.fragment.shelf.operation.BookOperationManager;
import http.HttpClient2;
import com.lorvolin.mprepubreader.util.BookSelectionHolder;
import app.audio.StringUtils2;
import app.util.ToastUtils;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfBaseGridView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.FolderPopupWindow;
import com.lorvolin.mprepubreader.widgets.nomal.PullToRefreshMoveGridview;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the popup's shelf-action listener and as the download and open listener that
 * BookOperationManager calls back, so most callbacks look up grid cells by tag instead of by
 * position.
 */
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, BookShelfActionListener, BookOperationListener {
    /**
     * Registered in onActivityCreated for the actions listed there and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver receiver;
    /**
     * Set once a server merge yields books; access$6100 resets it to false.
     */
    boolean shelfLoaded;

    int lastPosition;
    /**
     * Passed to the adapter by access$7800 before the grid is redrawn.
     */
    int currentPosition;
    int lastVisiblePosition = -1;

    public static boolean isRefreshing = false;
    public static boolean autoRefresh = true;

    PullToRefreshMoveGridview gridView;
    DefaultView emptyView;

    /**
     * Backs BookGridAdapter, so updates clear and refill this same list instead of replacing it,
     * which lets notifyDataSetChanged pick them up.
     */
    List<ReadHistoryEntity> historyList;
    /**
     * First holds the parsed server history, then is replaced by the merged rows read back from
     * the database.
     */
    List<ReadHistoryEntity> serverBooks;
    List<ReadHistoryEntity> serverFolders;
    BookGridAdapter adapter;

    /**
     * This key and the next appear in the shown code only as broadcast actions in the receiver's
     * filter.
     */
    private final String shelfPrefsKey = "com.bookshelf.reshdata";
    private final String editActionPrefsKey = "com.bookshelf.reshdata.eidt";

    private View rootView;

    /**
     * Filled by classifyBooks, with books whose isLocal is not "0" going here, and read by
     * syncFootprints.
     */
    private List<ReadHistoryEntity> networkBooks = new ArrayList<>();
    private List<ReadHistoryEntity> localBooks = new ArrayList<>();

    /** 删除的数据待同步到云端分组 */
    List<ReadHistoryEntity> pendingFolderBooks = new ArrayList<>();

    /**
     * loadHistory resets this to 0; a response carrying a positive page_index stores it, and those
     * rows are appended rather than replacing the list.
     */
    public int pageIndex = 0;
    /**
     * Sent to the server as a string, so one request asks for up to 120 records.
     */
    private int pageSize = 120;
    /** 进入编辑模式的操作是否准备完成 */
    boolean editPending = false;
    /** 是否刚打开分组页面 */
    boolean folderOpened = false;
    /**
     * Set to true by access$5500 and access$7100 after folder rows are written locally.
     */
    boolean foldersChanged = false;
    /** 是否处于编辑模式 */
    public static boolean editMode = false;

    /**
     * Fetched lazily, so most methods that use it first fetch it from DatabaseManager if it is
     * still null.
     */
    ReadHistoryDao readHistoryDao;

    /**
     * Ids whose download progress this fragment listens to: onResume registers a listener for
     * each, and onPause removes them.
     */
    private Set<String> downloadingIds = new HashSet<>();
    /**
     * Taken in onResume and set to null in onPause, so openBook re-fetches the singleton and
     * registers a listener whenever it is null.
     */
    private BookOperationManager operationManager;
    /**
     * Set together with currentFootprintId by showFolderPopup and read later by deleteCurrentBook,
     * deleteFootprint and deleteDownloadFile.
     */
    private String currentBookId;
    private String currentFootprintId;

    /**
     * 上次打开的分组 id
     */
    String savedFolderId;

    /**
     * The host activity, cast in onAttach.
     */
    BookClubListener clubListener;
    private FolderPopupWindow folderPopupWindow;
    /**
     * Passed in a WeakReference to the folder request, and responseHandler to the history request;
     * onDestroyView clears both queues.
     */
    Handler refreshHandler;
    private Handler responseHandler;

    /**
     * Scratch lists for the merge in access$5700; all four are cleared at its start.
     */
    List<ReadHistoryEntity> dbSnapshot = new ArrayList<>();
    List<ReadHistoryEntity> changedBooks = new ArrayList<>();
    List<ReadHistoryEntity> updatedBooks = new ArrayList<>();
    List<ReadHistoryEntity> staleBooks = new ArrayList<>();

    private final String pdfType = "pdf";

    /**
     * Records the reload argument of the latest loadHistory call.
     */
    boolean forceReload;
    /**
     * Guards loadHistory: while true, no new history request is sent.
     */
    boolean loading = false;
    private boolean initialized = true;

    /**
     * Non-null while a load task exists, so startLoadTask creates at most one until this is
     * cleared.
     */
    LoadTask loadTask = null;

    View loadingView;

    /**
     * The receiver and both handlers are built with a reference to this fragment, so they exist
     * before any view or request.
     */
    public BookShelfFragment() {
        savedFolderId = "";
        receiver = new BookShelfFragmentClosure14(this);
        refreshHandler = new BookShelfFragmentClosure15(this);
        responseHandler = new BookShelfFragmentClosure2(this);
    }

    /**
     * Applies a folder list response. If the server sends folders but the database still has
     * folders not yet synced, those are uploaded and the server list is not written; otherwise
     * every local folder row is replaced by the server ones and the shelf is reloaded. With an
     * empty or unparsable response, only the unsynced upload happens and the grid is left as it
     * is.
     */
    static void access$5200(BookShelfFragment fragment, String response) {
        if (fragment.readHistoryDao == null) {
            fragment.readHistoryDao = DatabaseManager.getInstance().getBookDao();
        }
        fragment.serverFolders = BookRequestManager.getInstance().parseFolderList(response);
        if (fragment.serverFolders != null && fragment.serverFolders.size() != 0) {
            List<ReadHistoryEntity> unsynced = fragment.readHistoryDao.queryUnsyncedFolders();
            if (unsynced.size() > 0) {
                fragment.uploadFolders(unsynced);
            } else {
                // Deleting every local folder before inserting means a folder removed on the
                // server also disappears here.
                fragment.readHistoryDao.deleteFolders(fragment.readHistoryDao.queryFolders());
                // The shelf is re-read only when the insert reports rows written, so the visible
                // list stays as it was if nothing was stored.
                if (fragment.readHistoryDao.insertFolders(fragment.serverFolders) > 0L) {
                    fragment.serverBooks = fragment.readHistoryDao.queryHistory(false);
                    if (fragment.historyList != null) {
                        fragment.historyList.clear();
                        fragment.historyList.addAll(fragment.serverBooks);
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
            List<ReadHistoryEntity> unsynced = fragment.readHistoryDao.queryUnsyncedFolders();
            if (unsynced.size() > 0) {
                fragment.uploadFolders(unsynced);
            }
        }
    }

    /**
     * The book list goes through the BookSelectionHolder singleton rather than the intent.
     * folderOpened makes the next onResume skip exitEditMode, and savedFolderId remembers which
     * folder was opened.
     */
    static void access$5300(BookShelfFragment fragment, ArrayList list, String folderName, String folderId) {
        fragment.folderOpened = true;
        Intent intent = new Intent(fragment.getActivity(), BookShelfForderActivity.class);
        BookSelectionHolder.getInstance().setBooks(list);
        intent.putExtra("folderName", folderName);
        intent.putExtra("folderId", folderId);
        fragment.savedFolderId = folderId;
        fragment.startActivity(intent);
    }

    static void access$5400(BookShelfFragment fragment, List list) {
        fragment.deleteBooks(list);
    }

    /**
     * Saves the whole list when one is given, otherwise the single entity, then marks folders as
     * changed.
     */
    static void access$5500(BookShelfFragment fragment, List list, ReadHistoryEntity entity) {
        if (list != null) {
            fragment.readHistoryDao.saveHistoryList(list);
        } else {
            fragment.readHistoryDao.saveHistory(entity);
        }
        if (!fragment.foldersChanged) {
            fragment.foldersChanged = true;
        }
    }

    /**
     * Rebuilds the shelf from the database alone, without a network call. An empty result clears
     * the list, ends edit mode in MainActivity and shows the empty view; otherwise the empty view
     * is hidden.
     */
    static void access$5600(BookShelfFragment fragment, JSONObject object) {
        if (fragment.readHistoryDao == null) {
            fragment.readHistoryDao = DatabaseManager.getInstance().getBookDao();
        }
        List<ReadHistoryEntity> list = fragment.readHistoryDao.queryHistory(false);
        if (list.size() > 0) {
            // optInt returns 0 for a missing key. For example, page_index 2 sets pageIndex to 2
            // and appends the rows, while 0 or no key clears the list and refills it.
            if (object.optInt("page_index") > 0) {
                fragment.pageIndex = object.optInt("page_index");
                fragment.historyList.addAll(list);
            } else {
                if (fragment.historyList != null) {
                    fragment.historyList.clear();
                } else {
                    fragment.historyList = new ArrayList<>();
                }
                fragment.historyList.addAll(list);
            }
            if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                fragment.emptyView.setVisibility(View.GONE);
            }
        } else {
            if (fragment.historyList != null) {
                fragment.historyList.clear();
            }
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity != null) {
                activity.setEditMode(false);
            }
            if (fragment.emptyView.getVisibility() == View.GONE) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
        fragment.loading = false;
        fragment.refreshGrid();
        if (fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
    }

    /**
     * Merges a server history response with the database. For each server record the local row
     * with the same bookId decides what happens: a local row with isUpdate 1 keeps its unsent
     * progress and is queued for upload, and otherwise the server record is saved. Local rows the
     * server did not return are kept if isUpdate is 1 and deleted otherwise.
     */
    static void access$5700(BookShelfFragment fragment, JSONObject object, String response) {
        fragment.serverBooks = BookRequestManager.getInstance().parseHistoryList(response);
        List<ReadHistoryEntity> books = fragment.serverBooks;
        // 0: 本地没有记录, 1: 已与本地记录合并, -1: 服务器没有返回记录
        int syncState;
        if (books != null && books.size() != 0) {
            if (fragment.readHistoryDao == null) {
                fragment.readHistoryDao = DatabaseManager.getInstance().getBookDao();
            }
            // An empty database skips the merge; syncState 0 makes the end of this method write
            // the server list straight in.
            List<ReadHistoryEntity> localList = fragment.readHistoryDao.queryAllBooks();
            if (localList.size() == 0) {
                syncState = 0;
            } else {
                fragment.dbSnapshot.clear();
                fragment.changedBooks.clear();
                fragment.updatedBooks.clear();
                fragment.staleBooks.clear();
                fragment.dbSnapshot.addAll(localList);
                // Example: server {A,B}, local {A isUpdate 1, C 0, D 1}. A goes to updatedBooks, B
                // to changedBooks, and the snapshot is left with {C,D}. D joins changedBooks and C
                // becomes stale.
                for (ReadHistoryEntity entity : books) {
                    String bookId = entity.bookId;
                    boolean found = false;
                    for (ReadHistoryEntity localEntity : localList) {
                        if (!bookId.equals(localEntity.bookId)) {
                            continue;
                        }
                        if (1 == localEntity.isUpdate) {
                            fragment.updatedBooks.add(localEntity);
                        } else {
                            fragment.changedBooks.add(entity);
                        }
                        // Removing each matched row leaves dbSnapshot holding only rows the server
                        // did not return.
                        fragment.dbSnapshot.remove(localEntity);
                        found = true;
                        break;
                    }
                    if (!found) {
                        fragment.changedBooks.add(entity);
                    }
                }
                if (fragment.dbSnapshot.size() > 0) {
                    for (ReadHistoryEntity entity : fragment.dbSnapshot) {
                        if (1 == entity.isUpdate) {
                            fragment.changedBooks.add(entity);
                            continue;
                        }
                        // staleBooks is cleared at the start of the merge, so it holds only rows
                        // from this sync.
                        fragment.staleBooks.add(entity);
                    }
                }
                if (fragment.changedBooks.size() > 0) {
                    fragment.readHistoryDao.saveHistoryList(fragment.changedBooks);
                }
                if (fragment.staleBooks.size() > 0) {
                    fragment.readHistoryDao.deleteBooks(fragment.staleBooks);
                }
                // Reads the merged result back so serverBooks matches what the database now holds.
                fragment.serverBooks = fragment.readHistoryDao.queryHistory(false);
                if (fragment.updatedBooks.size() > 0) {
                    for (ReadHistoryEntity entity : fragment.updatedBooks) {
                        // bookType is compared ignoring case here; PDFs send a page number instead
                        // of a reading position.
                        if ("pdf".equalsIgnoreCase(entity.bookType)) {
                            fragment.uploadPdfProgress(entity);
                            continue;
                        }
                        fragment.uploadProgress(entity);
                    }
                }
                syncState = 1;
            }
        } else {
            syncState = -1;
        }
        if (fragment.serverBooks != null && fragment.serverBooks.size() > 0) {
            if (!fragment.shelfLoaded) {
                fragment.shelfLoaded = true;
            }
            if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                fragment.emptyView.setVisibility(View.GONE);
            }
            // This app-wide flag stops onActivityCreated from requesting the history again.
            if (!MPREpubReader.getInstance().footprintsLoaded) {
                MPREpubReader.getInstance().footprintsLoaded = true;
            }
        } else if ((fragment.historyList == null || fragment.historyList.size() == 0)
                && fragment.emptyView.getVisibility() == View.GONE) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
        fragment.loading = false;
        if (fragment.serverBooks != null && fragment.serverBooks.size() > 0) {
            // Same paging rule as access$5600: a positive page_index appends the rows, otherwise
            // the list is refilled.
            if (object.optInt("page_index") > 0) {
                fragment.pageIndex = object.optInt("page_index");
                fragment.historyList.addAll(fragment.serverBooks);
            } else if (fragment.historyList != null) {
                fragment.historyList.clear();
                fragment.historyList.addAll(fragment.serverBooks);
            }
            fragment.loading = false;
            fragment.refreshGrid();
        } else if ((fragment.historyList == null || fragment.historyList.size() == 0)
                && fragment.emptyView.getVisibility() == View.GONE) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
        // Folders are requested only when the history came back non-empty; the response arrives on
        // refreshHandler.
        if (fragment.serverBooks != null && fragment.serverBooks.size() > 0) {
            JSONObject request = new JSONObject();
            try {
                request.put("p_version", "1");
                request.put("user_id", AppPrefs.getInstance().getUserId());
                BookRequestManager.getInstance().requestFolders(request, new WeakReference<Handler>(fragment.refreshHandler));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
        fragment.loadingView.setVisibility(View.GONE);
        // When the database was empty, serverBooks still holds the parsed server list, which is
        // saved as the new local history.
        if (syncState == 0 && fragment.serverBooks != null && fragment.serverBooks.size() > 0) {
            fragment.readHistoryDao.saveHistoryList(fragment.serverBooks);
        }
    }

    static void access$5800(BookShelfFragment fragment, boolean reload) {
        fragment.loadHistory(reload);
    }

    /**
     * Returns a new list read from the database: the top-level history when folderId is null or
     * empty, otherwise that folder's books.
     */
    static List access$6100(BookShelfFragment fragment, String folderId) {
        fragment.shelfLoaded = false;
        if (fragment.readHistoryDao == null) {
            fragment.readHistoryDao = DatabaseManager.getInstance().getBookDao();
        }
        List<ReadHistoryEntity> list = new ArrayList<>();
        if (TextUtils.isEmpty(folderId)) {
            list.addAll(fragment.readHistoryDao.queryHistory(false));
        } else {
            list.addAll(fragment.readHistoryDao.queryFolderHistory(folderId, false));
        }
        return list;
    }

    /**
     * Clears the loading flag and returns false, the value just stored.
     */
    static boolean access$6400(BookShelfFragment fragment) {
        fragment.loading = false;
        return false;
    }

    /**
     * Sets editPending, which enterEditMode requires before it switches the shelf into edit mode.
     */
    static boolean access$6600(BookShelfFragment fragment) {
        fragment.editPending = true;
        return true;
    }

    /**
     * Shown when storage permission is refused. The dialog cannot be cancelled, so it closes
     * through its single positive button. The button colour is set after show because the button
     * exists only once the dialog has been shown.
     */
    static void access$6700(BookShelfFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.rw_permission_ungranted);
        builder.setMessage(R.string.goto_setting_rw_permission);
        builder.setPositiveButton(R.string.goto_seeting, new BookShelfFragmentClosure13(fragment));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Clears loadTask so a later startLoadTask can create a new one.
     */
    static LoadTask access$6800(BookShelfFragment fragment) {
        fragment.loadTask = null;
        return null;
    }

    static boolean access$7100(BookShelfFragment fragment) {
        fragment.foldersChanged = true;
        return true;
    }

    /**
     * Gives the adapter the current position and redraws the grid.
     */
    static void access$7800(BookShelfFragment fragment) {
        fragment.adapter.setCurrentPosition(fragment.currentPosition);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup reports actions such as deletes back to this fragment through
        // BookShelfActionListener.
        folderPopupWindow = new FolderPopupWindow(getActivity());
        folderPopupWindow.setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The host activity must implement BookClubListener; otherwise attaching fails with a
        // ClassCastException carrying the activity's name.
        try {
            clubListener = (BookClubListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only when none is held; onDestroyView clears it, and the child
        // views are looked up again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.book_shelf_fragment, container, false);
        }

        loadingView = rootView.findViewById(R.id.loading);
        gridView = (PullToRefreshMoveGridview)rootView.findViewById(R.id.footprint_grid);
        emptyView = (DefaultView)rootView.findViewById(R.id.defaultview);
        emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.no_foot_messages), MPREpubReader.getInstance().getString(R.string.no_bookfriend_txt));
        emptyView.setImage(R.drawable.icon_search);

        emptyView.actionText.setTextSize(20);
        emptyView.actionText.setTextColor(getResources().getColor(R.color.vpi__bright_foreground_holo_light));
        emptyView.actionText.setOnClickListener(new BookShelfFragmentClosure(this));
        gridView.setShowIndicator(false);
        ((BookShelfBaseGridView)gridView.getRefreshableView()).setParentView(gridView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Has no effect if a load task already exists.
        startLoadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (operationManager == null) {
            operationManager = BookOperationManager.getInstance();
        }
        // Every id with a running download task is added to downloadingIds, and a listener is
        // registered for each id in the set so progress callbacks reach this grid.
        if (operationManager.downloadTasks.size() > 0) {
            Set<String> keys = operationManager.downloadTasks.keySet();
            for (String key : keys) {
                if (key != null) {
                    downloadingIds.add(key);
                }
            }
        }
        if (downloadingIds.size() > 0) {
            Iterator<String> ite = downloadingIds.iterator();
            while (ite.hasNext()) {
                String fileId = ite.next();
                operationManager.addListener(fileId, this);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // loading is cleared first so that an earlier request still marked as running does not
        // block this reload.
        if (MPREpubReader.getInstance().reloadFootprints) {
            loading = false;
            loadHistory(true);
            MPREpubReader.getInstance().reloadFootprints = false;
        }
        // When returning from anywhere other than a folder screen, edit mode is ended, which also
        // flushes folder changes. folderOpened is reset on the resume after the folder screen, so
        // only that one resume is skipped.
        if (!folderOpened) {
            // Also uploads pending folder changes when edit mode was on.
            exitEditMode();
            if (BookShelfFragment.editMode) {
                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    mainActivity.setEditMode(true);
                }
            }
            folderOpened = false;
        } else {
            folderOpened = false;
        }
        if (!initialized) {
            initialized = true;
        }
        Analytics.onPageStart("BookShelfFragment");
        Analytics.onResume(getActivity(), "BookShelfFragment");
    }

    /**
     * 显示弹窗
     * @param folderPopType
     */
    public final void showPopup(int folderPopType) {
        // Popup type only, with no book id, title or local flag.
        folderPopupWindow.setData(folderPopType, "", "", false);
        if (folderPopupWindow != null && !folderPopupWindow.isShowing()) {
            folderPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 30);
        }
    }

    /**
     * 显示分组弹窗
     * @param bookId
     * @param hostotyId
     * @param bookTitle
     * @param isLocal
     */
    public final void showFolderPopup(String bookId, String hostotyId, String bookTitle, String isLocal) {
        currentBookId = bookId;
        // Both ids are kept for the delete callbacks that the popup triggers later.
        currentFootprintId = hostotyId;
        // isLocal "0" marks a book stored only on the device, the same test classifyBooks uses.
        boolean isLocalBook = "0".equals(isLocal);

        folderPopupWindow.setData(-1, currentBookId, bookTitle, isLocalBook);
        if (folderPopupWindow != null && !folderPopupWindow.isShowing()) {
            folderPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 30);
        }
    }

    /**
     * Returns true only when a showing popup was dismissed by this call.
     */
    public final boolean popupDismiss() {
        boolean dismissed;
        if (folderPopupWindow != null && folderPopupWindow.isShowing()) {
            folderPopupWindow.dismiss();
            dismissed = true;
        } else {
            dismissed = false;
        }
        return dismissed;
    }

    public final void classifyBooks(ArrayList<ReadHistoryEntity> bookList) {
        // A null list leaves both previous lists unchanged. Otherwise, for example, entries with
        // isLocal "0","1","0" give two local books and one network book.
        if (bookList != null) {
            localBooks.clear();
            networkBooks.clear();

            for (int index = 0; index < bookList.size(); index++) {
                ReadHistoryEntity readhostory = bookList.get(index);
                if ("0".equals(readhostory.isLocal)) {
                    localBooks.add(readhostory);
                }else {
                    networkBooks.add(readhostory);
                }
            }
        }
    }

    /**
     * 打开书籍
     * @param bookEntity
     * @param isLocal
     */
    public final void openBook(ReadHistoryEntity bookEntity, String isLocal) {

        // 首先判断读写权限
        boolean hasReadPermission = XXPermissions.isHasPermission(BookShelfFragment.this.getActivity(), Permission.Group.STORAGE);
        // Without storage permission the book is not opened in this call; the permission request
        // and its result handler run instead.
        if (!hasReadPermission) {
            // 申请读写内存卡内容权限
            XXPermissions.with(BookShelfFragment.this.getActivity())
                    .permission(Permission.Group.STORAGE)
                    .request(new BookShelfFragmentClosure12(this));
        }else {
            String bookFormat = bookEntity.bookType;
            // A book with no type cannot be opened, so only a toast is shown.
            if (TextUtils.isEmpty(bookFormat)) {
                showToastResource(R.string.no_book_type);
            }else {
                if ("0".equals(isLocal)) {
                    if (operationManager != null) {
                        operationManager.openLocalBook(bookEntity);
                    }else {
                        operationManager = BookOperationManager.getInstance();
                        // A listener is registered only when a new manager is fetched, except on
                        // the PDF path, which always registers one before opening.
                        operationManager.addListener(bookEntity.bookId, this);
                        operationManager.openLocalBook(bookEntity);
                    }
                }else {
                    // 判断是否是 pdf
                    if (bookFormat.equalsIgnoreCase("pdf")) {
                        if (operationManager != null) {
                            operationManager.addListener(bookEntity.bookId, this);
                            operationManager.openPdf(bookEntity, getActivity());
                        }else {
                            operationManager = BookOperationManager.getInstance();
                            operationManager.addListener(bookEntity.bookId, BookShelfFragment.this);
                            operationManager.openPdf(bookEntity, getActivity());
                        }
                    }else {
                        // The entity must really be a BookEntity here, otherwise the cast throws
                        // ClassCastException.
                        if (operationManager != null) {
                            operationManager.openBook((BookEntity) bookEntity);
                        }else {
                            operationManager = BookOperationManager.getInstance();
                            operationManager.addListener(bookEntity.bookId, BookShelfFragment.this);
                            operationManager.openBook((BookEntity) bookEntity);
                        }
                    }
                }
            }
        }
    }

    public final void enterEditMode() {
        // Consumes the flag set by access$6600, so each preparation enters edit mode once.
        if (editPending) {
            BookShelfFragment.editMode = true;
            adapter.notifyDataSetChanged();
            final MainActivity mainActivity = (MainActivity)getActivity();
            if (mainActivity != null) {
                mainActivity.setEditMode(true);
            }
            editPending = false;
        }
    }

    public final void exitEditMode() {
        // Does nothing outside edit mode. Otherwise it restores pull-from-start refreshing,
        // redraws the grid and uploads folder changes.
        if (BookShelfFragment.editMode) {
            BookShelfFragment.editMode = false;
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            flushPendingFolders();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests the history only until some merge has set the app-wide footprintsLoaded flag.
        if (!MPREpubReader.getInstance().footprintsLoaded) {
            loadHistory(true);
        }
        // The broadcast actions the receiver handles; registration is undone in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateDb");
        filter.addAction("updateService");
        filter.addAction("createfolder");
        filter.addAction("updatefolder");
        filter.addAction("itemLong");
        filter.addAction("action_refresh_logininfo");
        filter.addAction(editActionPrefsKey);
        filter.addAction(shelfPrefsKey);
        getActivity().registerReceiver(receiver, filter);


    }

    private void loadHistory(boolean reload) {
        // Does nothing while a request is in flight or when the fragment is detached. It always
        // asks for the first page, so a reload starts from page 0.
        if (!loading && getActivity() != null) {
            JSONObject param = new JSONObject();
            try {
                param.put("user_id", AppPrefs.getInstance().getUserId());
                param.put("p_version", "1");
                param.put("page_size", pageSize + "");
                pageIndex = 0;
                param.put("page_index", pageIndex + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            forceReload = reload;
            BookRequestManager.getInstance().requestHistory(param, new WeakReference<Handler>(responseHandler));
            // Set only after the request has been sent; the response handlers, onResume and
            // refreshOnNetwork clear it again.
            loading = true;
        }
    }

    /**
     * To run the load again, set loadTask to null first, as refreshOnNetwork and syncFootprints
     * do.
     */
    final void startLoadTask() {
        if (loadTask == null) {
            loadTask = new LoadTask(BookShelfFragment.this);
            loadTask.execute();
        }
    }

    public final void refreshOnNetwork() {
        loading = false;
        // A null active network info counts as offline, and then no new load task is started.
        boolean hasNetwork = ((ConnectivityManager) MPREpubReader.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
        if (hasNetwork) {
            loadTask = null;
            startLoadTask();
        }
        // Whatever the network state, the current list is redrawn and the refresh spinner and
        // loading view are stopped.
        if (historyList != null && historyList.size() > 0) {
            refreshGrid();
        }
        if (gridView != null) {
            gridView.onRefreshComplete();
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A drag or move still under way is reset so the grid does not stay mid-gesture while
        // paused.
        if (((BookShelfBaseGridView)gridView.getRefreshableView()).dragging || ((BookShelfBaseGridView)gridView.getRefreshableView()).moving) {
            ((BookShelfBaseGridView)gridView.getRefreshableView()).resetState();
        }
        // Folder changes are uploaded on every pause, not only when edit mode ends.
        flushPendingFolders();
        if (operationManager != null) {
            if (downloadingIds.size() > 0) {
                Iterator<String> ite = downloadingIds.iterator();
                while (ite.hasNext()) {
                    String fileId = ite.next();
                    operationManager.removeListener(operationManager, fileId);
                }
            }
            // Dropped so openBook and onResume fetch the manager again and register their
            // listeners anew.
            operationManager = null;
        }
    }

    /**
     * 同步分组信息到服务器
     */
    private void flushPendingFolders() {
        // Uploads two sources: folder rows the database reports as changed, and entries queued by
        // deleteBooks. The queue is cleared as soon as the request is sent, before any reply
        // arrives.
        if (readHistoryDao == null) {
            readHistoryDao = DatabaseManager.getInstance().getBookDao();
        }
        List<ReadHistoryEntity> folders = readHistoryDao.queryChangedFolders();
        if (folders.size() > 0) {
            uploadFolders(folders);
        }
        if (pendingFolderBooks.size() > 0) {
            uploadFolders(pendingFolderBooks);
            pendingFolderBooks.clear();
        }
    }

    /**
     * 同步阅读进度
     * @param readHistoryEntity
     */
    private synchronized void uploadProgress(ReadHistoryEntity readHistoryEntity) {
        // A null entity sends nothing. The call is synchronized with uploadPdfProgress, so two
        // uploads are not built at once.
        if (readHistoryEntity != null) {
            JSONObject o3 = new JSONObject();
            try {
                o3.put("user_id", AppPrefs.getInstance().getUserId());
                o3.put("p_version", "1");
                o3.put("goods_id", readHistoryEntity.bookId);
                o3.put("read_progress", readHistoryEntity.readHistory);
                o3.put("cfi", readHistoryEntity.last_read_cfi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback receives the entity so that the reply can be applied to that book.
            ProgressApi.uploadReadProgress(o3, new BookShelfFragmentClosure3(this, readHistoryEntity));
        }
    }

    /**
     * Sends the PDF progress with its page number and an empty source_upload_xml, and has no null
     * check, unlike uploadProgress.
     */
    private synchronized void uploadPdfProgress(ReadHistoryEntity readHistoryEntity) {
        JSONObject o3 = new JSONObject();
        try {
            o3.put("user_id", AppPrefs.getInstance().getUserId());
            o3.put("p_version", "1");
            o3.put("goods_id", readHistoryEntity.bookId);
            o3.put("read_progress", readHistoryEntity.read_progress);
            o3.put("page_number", readHistoryEntity.readNumber);
            o3.put("source_upload_xml", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressApi.uploadReadProgress(o3, new BookShelfFragmentClosure4(this, readHistoryEntity));
    }

    final void refreshGrid() {
        // The list is created even when there is no grid, so later addAll calls have a target.
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        if (gridView != null) {
            // Adapter and listeners are set up once, the first time a grid exists; after that each
            // call only redraws the grid and makes it visible.
            if (adapter == null) {
                if (historyList == null) {
                    historyList = new ArrayList<>();
                }
                adapter = new BookGridAdapter(BookShelfFragment.this, getActivity(), historyList);
                gridView.setAdapter(adapter);
                gridView.setOnRefreshListener(new BookShelfFragmentClosure8(this));
                gridView.setOnItemClickListener(new BookShelfFragmentClosure9(this));
                ((BookShelfBaseGridView)gridView.getRefreshableView()).setOnItemLongClickListener(new BookShelfFragmentClosure10(this));
                ((BookShelfBaseGridView)gridView.getRefreshableView()).setOnScrollListener(new BookShelfFragmentClosure11(this));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (gridView != null && gridView.getVisibility() == View.GONE) {
                gridView.setVisibility(View.VISIBLE);
            }
            gridView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 删除指定 id 的书籍
     *
     * @param deleteLocalBook
     */
    public final void deleteBook(String bookId, boolean deleteLocalBook) {
        // An empty id is treated as a failed delete and shows the failure toast.
        if (!TextUtils.isEmpty(bookId)) {
            if (readHistoryDao == null) {
                readHistoryDao = DatabaseManager.getInstance().getBookDao();
            }
            // The row is deleted from the database first, and the list and file are touched only
            // if at least one row was removed.
            int count = readHistoryDao.deleteBook(bookId);
            if (count > 0) {
                ReadHistoryEntity fileBook = null;
                for (ReadHistoryEntity book : historyList) {
                    if (book.bookId.equals(bookId)) {
                        // 只有选择删除书籍时才取出书籍信息
                        if (deleteLocalBook) {
                            fileBook = book;
                        }
                        // The loop stops right after the removal, so it does not go on over the
                        // changed list.
                        historyList.remove(book);
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (historyList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
                // 如果需要同时删除文件,且该文件对应的路径存在
                if (deleteLocalBook && fileBook != null && !TextUtils.isEmpty(fileBook.localBookPath) && !TextUtils.isEmpty(fileBook.localBookPath)) {
                    File file = new File(fileBook.localBookPath);
                    if (file.exists()) {
                        if (file.delete()) {
                            // 弹出提示 删除文件成功
                            ToastUtils.show(R.string.delete_file_success, 0);
                        }else {
                            ToastUtils.show(R.string.delete_file_fail, 0);
                        }
                    }
                }

                // The shared reader settings are cleared along with this book's own preferences.
                clearSettingsPrefs();
                clearBookPrefs(bookId);
            }else {
                ToastUtils.show(R.string.del_fail_note, 0);
            }
        }else {
            ToastUtils.show(R.string.del_fail_note, 0);
        }
    }

    /**
     * 删除指定 bookEntity 的书籍
     * @param readboks
     */
    private void deleteBooks(List<ReadHistoryEntity> readboks) {
        if (readHistoryDao == null) {
            readHistoryDao = DatabaseManager.getInstance().getBookDao();
        }

        // Rows are deleted locally and queued in pendingFolderBooks, so flushPendingFolders sends
        // them to the server on the next pause or when edit mode ends.
        readHistoryDao.deleteBooks(readboks);
        pendingFolderBooks.addAll(readboks);
        clearSettingsPrefs();
        // Only PDF books have their per-book preferences cleared here.
        clearPdfPrefs(readboks);
    }

    /**
     * 清空阅读设置
     */
    public static void clearSettingsPrefs() {
        // 删除界面设置项
        StringBuilder settingPrefs = new StringBuilder();
        settingPrefs.append("epubreader_setting");
        SharedPreferences privatePrefs = MPREpubReader.getInstance().getSharedPreferences(settingPrefs.toString(), Context.MODE_PRIVATE);
        // The same file is opened in two modes and each is cleared with commit, which writes
        // before returning.
        SharedPreferences appendModePrefs = MPREpubReader.getInstance().getSharedPreferences(settingPrefs.toString(), Context.MODE_APPEND);

        SharedPreferences.Editor edit = appendModePrefs.edit();
        edit.clear();
        edit.commit();
        edit = privatePrefs.edit();
        edit.clear();
        edit.commit();
    }

    public static void clearBookPrefs(String bookId) {
        StringBuilder sb = new StringBuilder();
        // The file name is the user id, an underscore and the book id; for example user "42" and
        // book "b7" give "42_b7". It is cleared with apply, which writes in the background.
        sb.append(AppPrefs.getInstance().getUserId()).append("_").append(bookId);
        SharedPreferences bookprefs = MPREpubReader.getInstance().getSharedPreferences(sb.toString(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = bookprefs.edit();
        edit.clear().apply();
    }

    public static void clearPdfPrefs(List<ReadHistoryEntity> readboks) {
        for (ReadHistoryEntity readHistoryEntity : readboks) {
            // bookType is compared case-sensitively here.
            if ("pdf".equals(readHistoryEntity.bookType)) {
                clearBookPrefs(readHistoryEntity.bookId);
            }
        }
    }

    private void uploadFolders(final List<ReadHistoryEntity> upFolderBook) {
        if (upFolderBook != null) {
            // loading stays set while the upload runs, which blocks loadHistory; a JSON error
            // clears it here.
            loading = true;
            JSONObject folders = new JSONObject();
            try {
                folders.put("user_id", AppPrefs.getInstance().getUserId());
                folders.put("p_version", "1");
                JSONArray jarray = new JSONArray();

                // Each entity becomes one group: name, date, folder id and the list of its member
                // book ids.
                for (int i = 0; i < upFolderBook.size(); i++) {
                    ReadHistoryEntity readHistory = upFolderBook.get(i);
                    List<ReadHistoryEntity> _folders = readHistory.mFolder;
                    JSONArray groups = new JSONArray();
                    JSONObject jb = new JSONObject();
                    String folderName = readHistory.floderName;
                    // An empty folder name is replaced by a generated one, which is put in the
                    // JSON.
                    if (TextUtils.isEmpty(folderName)) {
                        // For example, the third entry (i = 2) with no name is sent as the
                        // folder_name string followed by "2".
                        folderName = MPREpubReader.getInstance().getString(R.string.folder_name) + i;
                        jb.put("name", folderName);
                    }else {
                        jb.put("name", folderName);
                    }
                    // The date comes from the first member's time when the folder has members,
                    // otherwise from the folder entity itself.
                    if (_folders != null && _folders.size() > 0) {
                        jb.put("date", StringUtils2.formatTime(_folders.get(0).folderYystemTime));
                    }else {
                        jb.put("date", StringUtils2.formatTime(readHistory.folderYystemTime));
                    }
                    jb.put("id", readHistory.folderId);
                    if (_folders != null) {
                        for (int j = 0; j < _folders.size(); j++) {
                            groups.put(_folders.get(j).bookId);
                        }
                    }
                    jb.put("books", groups);
                    jarray.put(i, jb);
                }
                folders.put("groups", jarray);

                // The callback gets the uploaded list to apply the server's reply.
                HttpClient2.post(true, false, ApiConfig.serverUrl + UrlConfig.getUrl("url.killer.put_folder"), folders.toString(), new BookShelfFragmentClosure7(this, upFolderBook));
            } catch (JSONException e) {
                loading = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void syncFootprints() {
        final List<ReadHistoryEntity> networks = this.networkBooks;
        final List<ReadHistoryEntity> locals = this.localBooks;

        // Local-only books are deleted from the database and the shelf reloads; network books are
        // instead deleted on the server by their footprint ids.
        if (locals.size() > 0) {
            deleteBooks(locals);
            loadTask = null;
            startLoadTask();
        }

        if (networks.size() > 0 && networks != null) {
            JSONObject jp = new JSONObject();
            try {
                jp.put("p_version", "1");
                jp.put("user_id", AppPrefs.getInstance().getUserId());
                JSONArray jar = new JSONArray();
                for (int i = 0; i < networks.size(); i++) {
                    ReadHistoryEntity hvo = networks.get(i);
                    jar.put(hvo.readHostotyId);
                }
                jp.put("footprints", jar);
                BookRequestManager.getInstance().deleteFootprints(jp, new BookShelfFragmentClosure6(this, networks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void deleteCurrentBook(boolean deleteLocal) {
        deleteBook(currentBookId, deleteLocal);
    }

    @Override
    public final void deleteFootprint() {
        final String hostotyId = currentFootprintId;
        final String bookId = currentBookId;
        // With both ids the footprint is deleted on the server and the callback gets the book id.
        // With no footprint id only the local row is removed, and without a book id the delete
        // fails with a toast.
        if (!TextUtils.isEmpty(hostotyId) && !TextUtils.isEmpty(bookId)) {
            JSONObject jp = new JSONObject();
            try {
                jp.put("p_version", "1");
                jp.put("user_id", AppPrefs.getInstance().getUserId());
                JSONArray jar = new JSONArray();
                jar.put(hostotyId);
                jp.put("footprints", jar);
                BookRequestManager.getInstance().deleteFootprints(jp, new BookShelfFragmentClosure5(this, bookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (TextUtils.isEmpty(hostotyId) && !TextUtils.isEmpty(bookId)) {
            deleteBook(bookId, false);
        }else {
            ToastUtils.show(R.string.del_fail_note, 0);
        }
    }

    @Override
    public final void deleteDownloadFile() {
        // Looks up the current user's download record for the current book and deletes its saved
        // file if present; the database record is not changed here.
        final String fileId = currentBookId;
        final ReaderTableDao dbfile = DatabaseManager.getInstance().getDownloadFileDao();
        if (dbfile != null) {
            DownLoadFileTable.FileEntity fileEntity = dbfile.getDownloadFileDetails(fileId, AppPrefs.getInstance().getUserId());
            if (fileEntity != null && fileEntity.fileSavePath != null) {
                File localFile = new File(fileEntity.fileSavePath);
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners and queued handler messages are cleared so that nothing touches the view after
        // it is gone. rootView and adapter are set to null, so the next onCreateView inflates
        // again and refreshGrid builds a new adapter. Errors are caught so super.onDestroyView
        // still runs.
        try {
            // 消除泄露与崩溃
            if (gridView != null) {
                ((BookShelfBaseGridView)gridView.getRefreshableView()).setOnScrollListener(null);
                ((BookShelfBaseGridView)gridView.getRefreshableView()).setOnItemClickListener(null);
            }

            // 解绑Handler
            if (refreshHandler != null) {
                // Pending callbacks and messages are cleared, as on responseHandler.
                refreshHandler.removeCallbacksAndMessages(null);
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

            BookSelectionHolder.getInstance().clear();
            if (receiver != null) {
                // Undoes the registration made in onActivityCreated.
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // 消除泄露与崩溃
        HttpClient2.cancelAll();
        // Cancels and clears every HttpClient2 request, not only this fragment's, and stops a
        // running load task.
        HttpClient2.clearPending();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (historyList != null) {
            historyList.clear();
        }
        if (localBooks != null) {
            localBooks.clear();
        }
        if (gridView != null) {
            ((BookShelfBaseGridView)gridView.getRefreshableView()).setOnItemLongClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onBookSelected(ReadHistoryEntity bookEntity) {
        // Grid cells are found by a tag equal to the book id; a cell that is not on screen gives
        // null.
        if (adapter != null && gridView != null) {
            adapter.updateProgress(gridView.findViewWithTag(bookEntity.bookId), null);
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(bookEntity.bookId), false);
        }
    }

    @Override
    public final void onBookChecked(ReadHistoryEntity bookEntity) {
        if (adapter != null && gridView != null) {
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(bookEntity.bookId), true);
        }
    }

    @Override
    public final void onBookLongPressed(ReadHistoryEntity bookEntity) {
        if (adapter != null && gridView != null) {
            adapter.updateProgress(gridView.findViewWithTag(bookEntity.bookId), null);
            // The id is tracked so onPause and onResume handle its download listener.
            downloadingIds.add(bookEntity.bookId);
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(bookEntity.bookId), true);
        }
    }

    @Override
    public final void onDownloadStarted(DownLoadFileTable.FileEntity fileEntity) {
        if (gridView != null && adapter != null) {
            // Only files saved with a .pdf ending update the grid; the entry is marked as not
            // downloaded while the transfer runs.
            if (fileEntity.fileSavePath.endsWith(".pdf")) {
                adapter.updateProgress(gridView.findViewWithTag(fileEntity.fileId), fileEntity);
                BookGridAdapter.setItemEnabled(gridView.findViewWithTag(fileEntity.fileId), true);
                updateDownloadState(fileEntity.fileId, false);
            }
        }
    }

    @Override
    public final void onDownloadProgress(DownLoadFileTable.FileEntity fileEntity) {
        if (gridView != null && adapter != null) {
            if (fileEntity.fileSavePath.endsWith(".pdf")) {
                adapter.updateProgress(gridView.findViewWithTag(fileEntity.fileId), fileEntity);
            }
        }
    }

    @Override
    public final void onDownloadPaused(DownLoadFileTable.FileEntity fileEntity) {
        if (gridView != null && adapter != null) {
            // The progress bar is reset and the cell re-enabled, and the entry is marked as not
            // downloaded.
            View view = gridView.findViewWithTag(fileEntity.fileId);
            BookGridAdapter.resetProgress(gridView.findViewWithTag(fileEntity.fileId));
            if (view != null) {
                BookGridAdapter.setItemEnabled(view, true);
            }
            updateDownloadState(fileEntity.fileId, false);
        }
    }

    @Override
    public final void onDownloadQueued(DownLoadFileTable.FileEntity fileEntity) {
        if (gridView != null && adapter != null) {
            View view = gridView.findViewWithTag(fileEntity.fileId);
            if (view != null) {
                // Shows the cell's download overlay while the file waits in the queue.
                view.findViewById(R.id.download_book_view).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onDownloadCancelled(DownLoadFileTable.FileEntity fileEntity) {
        if (gridView != null && adapter != null) {
            BookGridAdapter.resetProgress(gridView.findViewWithTag(fileEntity.fileId));
            // The id is no longer tracked, and the entry is marked as not downloaded even when
            // there is no grid.
            downloadingIds.remove(fileEntity.fileId);
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(fileEntity.fileId), true);
        }
        updateDownloadState(fileEntity.fileId, false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDownloadFinished(DownLoadFileTable.FileEntity fileEntity) {
        // A null entity is ignored. The id leaves downloadingIds only when the file has a name,
        // and the same check decides the toast.
        if (fileEntity == null) {
            return;
        }
        String bookName = fileEntity.fileName;
        if (!TextUtils.isEmpty(bookName)) {
            showToast("《" + bookName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
            // 移除下载中状态
            downloadingIds.remove(fileEntity.fileId);
        }
        if (gridView != null && adapter != null) {
            BookGridAdapter.completeProgress(gridView.findViewWithTag(fileEntity.fileId));
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(fileEntity.fileId), true);
        }
        updateDownloadState(fileEntity.fileId, true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateDownloadState(String fileId, boolean isDownLoadEd) {
        if (!TextUtils.isEmpty(fileId)) {
            // Only the first entry with that book id is updated; historyList must not be null
            // here.
            for (ReadHistoryEntity book : historyList) {
                if (book != null && fileId.equals(book.bookId)) {
                    book.isDownLoadEd = isDownLoadEd;
                    break;
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(String fileId) {
        // Same reset as a cancel, but the callback receives only the file id.
        if (adapter != null && gridView != null) {
            BookGridAdapter.resetProgress(gridView.findViewWithTag(fileId));
            downloadingIds.remove(fileId);
            BookGridAdapter.setItemEnabled(gridView.findViewWithTag(fileId), true);
        }
        updateDownloadState(fileId, false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
