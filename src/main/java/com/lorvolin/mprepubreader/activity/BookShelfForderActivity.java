/*
 * Shows the books inside one bookshelf folder as a grid, lets the user rename the folder, switches
 * between a read-only mode and an edit mode, and reflects download progress on the grid cells. The
 * books come from PlaylistCache, which is emptied in onDestroy; the folder name and id come from
 * Intent extras. Edit mode is the static flag BookShelfFragment.needRefresh, shared with the shelf
 * screen: showEditMode sets it and the cancel button clears it, and each change is broadcast. As a
 * DownloadCallback the activity registers with BookDownloadManager in onResume and updates the
 * cell tagged with the matching id, while onPause saves a renamed folder.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.BookmarkAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfPopGridView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.audio.FileUtils;
import app.audio.PlaylistCache;
import app.bookshelf.BookShelfFragment;
import app.database.DatabaseManager;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import viewutil.DisplayUtils;

public class BookShelfForderActivity extends BaseActivity implements View.OnClickListener, DownloadCallback {
    private TextView rightText;
    private View moveText;
    private View topText;
    private View bgView;
    private BookShelfPopGridView gridView;
    EditText folderNameInput;
    private View rootView;
    /**
     * Created on the first cancel and reused for every later refresh broadcast.
     */
    private Intent refreshIntent;
    List shelfItems;
    BookmarkAdapter adapter;
    /**
     * Listens for the "createfolder", "updateDb" and "updateService" actions registered in
     * onCreate, with handler code 2.
     */
    private BroadcastReceiver updateReceiver = new ActivityBroadcastReceiver(this, 2);
    private String folderName;
    /**
     * Replaced in onCreate by the folder_name string, and shown when the folder arrives without a
     * name.
     */
    private String defaultFolderName = " ";
    /**
     * Folder key given to renameFolder in onPause; overwritten from the Intent extra, which may be
     * null.
     */
    String folderId = "";


    /**
     * Static entry point for listeners. The name field is unlocked only from the read-only state,
     * which an INVISIBLE moveText marks, and edit mode is switched on only if the shared flag is
     * still off, so "com.bookshelf.reshdata.eidt" is broadcast just on that transition.
     */
    static void showEditMode(BookShelfForderActivity activity) {
        if (activity.moveText.getVisibility() == View.INVISIBLE) {
            activity.moveText.setVisibility(View.VISIBLE);
            activity.folderNameInput.setBackgroundResource(R.drawable.skp_bg);
            activity.folderNameInput.setEnabled(true);
            activity.folderNameInput.setFocusableInTouchMode(true);
            activity.folderNameInput.requestFocus();
            activity.bgView.setVisibility(View.GONE);
        }
        // needRefresh is static, so this check also skips the broadcast when the shelf screen
        // already put the app in edit mode.
        if (!BookShelfFragment.needRefresh) {
            activity.rightText.setVisibility(View.VISIBLE);
            BookShelfFragment.needRefresh = true;
            activity.adapter.notifyDataSetChanged();
            activity.sendBroadcast(new Intent("com.bookshelf.reshdata.eidt"));
        }
    }

    /**
     * Swaps topText and moveText only from the opposite state, so repeated calls with the same
     * flag change nothing.
     */
    public final void setMoveVisible(boolean flag) {
        if (flag) {
            if (topText.getVisibility() == View.VISIBLE) {
                topText.setVisibility(View.INVISIBLE);
                moveText.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.INVISIBLE == topText.getVisibility()) {
                topText.setVisibility(View.VISIBLE);
                moveText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_back:
            finish();
            break;
        // Cancel returns the views to the read-only look set up in onCreate, clears the shared
        // edit flag, and broadcasts "com.bookshelf.reshdata" so the shelf screen can refresh.
        case R.id.titlebar_right_text:
            topText.setVisibility(View.INVISIBLE);
            moveText.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.VISIBLE);
            folderNameInput.setBackgroundResource(0);
            folderNameInput.setEnabled(false);
            folderNameInput.setFocusableInTouchMode(false);
            BookShelfFragment.needRefresh = false;
            rightText.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            if (refreshIntent == null) {
                refreshIntent = new Intent("com.bookshelf.reshdata");
            }
            sendBroadcast(refreshIntent);
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf_pop_view);

        rootView = findViewById(R.id.rootviews);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.titlebar_text)).setText(R.string.book_shelf);
        titleBar.setMidImageVisibility(View.GONE);
        rightText = (TextView) titleBar.findViewById(R.id.titlebar_right_text);

        gridView = (BookShelfPopGridView) findViewById(R.id.popgridview);
        folderNameInput = (EditText) findViewById(R.id.pop_input_edittext);

        defaultFolderName = CommonUtils.getStringResource(R.string.folder_name);
        moveText = findViewById(R.id.move_text);
        topText = findViewById(R.id.top_text);
        bgView = findViewById(R.id.bg_view);

        gridView.setOnItemClickListener(new ItemClickDispatcher(this, 5));
        gridView.setOnItemLongClickListener(new ListLongClickListener(this, 1));
        folderNameInput.setOnClickListener(new MultiActionClickListener(this, 8));
        rightText.setText(R.string.cancel);

        rightText.setOnClickListener(this);

        // Opens straight into edit mode when the shelf screen was already in it; rightText is left
        // visible here, and onResume shows it in that case too.
        if (BookShelfFragment.needRefresh) {
            moveText.setVisibility(View.VISIBLE);
            folderNameInput.setBackgroundResource(R.drawable.skp_bg);
            folderNameInput.setEnabled(true);
            folderNameInput.setFocusableInTouchMode(true);
            bgView.setVisibility(View.GONE);
        } else {
            moveText.setVisibility(View.INVISIBLE);
            rightText.setVisibility(View.INVISIBLE);
            folderNameInput.setBackgroundResource(0);
            folderNameInput.setEnabled(false);
            folderNameInput.setFocusableInTouchMode(false);
            bgView.setVisibility(View.VISIBLE);
        }

        bgView.setOnLongClickListener(new BookActionListener(this, 0));

        Intent intent = getIntent();
        if (shelfItems == null) {
            shelfItems = new ArrayList();
        } else {
            shelfItems.clear();
        }

        folderName = intent.getStringExtra("folderName");
        folderId = intent.getStringExtra("folderId");

        // The book list comes from PlaylistCache, not the Intent; when it is null or empty the
        // activity finishes, yet the adapter is still built below, so later callbacks find it
        // non-null.
        List list = PlaylistCache.getInstance().getList();
        if ((list == null) || (list.size() <= 0)) {
            finish();
        } else {
            shelfItems.addAll(list);

            // isEmpty covers both a missing extra and an empty string.
            if (TextUtils.isEmpty(folderName)) {
                folderNameInput.setText(defaultFolderName);
            } else {
                folderNameInput.setText(folderName);
            }
        }
        adapter = new BookmarkAdapter(this, shelfItems, rootView);
        gridView.setAdapter(adapter);

        IntentFilter updateIntent = new IntentFilter();
        updateIntent.addAction("createfolder");
        updateIntent.addAction("updateDb");
        updateIntent.addAction("updateService");
        // Registered through FileUtils; onDestroy unregisters it and catches the exception that
        // unregisterReceiver throws for a receiver that is not registered.
        FileUtils.registerReceiver(this, updateReceiver, updateIntent);

        // Assigned here although the field is declared further down; onResume fetches it again if
        // it is still null.
        bookManager = BookDownloadManager.getInstance();
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        // Empties the shared cache as this screen closes, so the next folder that is opened has to
        // fill it again.
        PlaylistCache.getInstance().clear();
        super.onDestroy();
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Runs on every pause, not only on leaving: if the folder opened as "A" and the field now
        // reads "B", the DAO renames folderId to "B", and "updatefolder" is broadcast only when it
        // reports at least one changed row.
        String mFolderName = folderNameInput.getText().toString();
        if ((!TextUtils.isEmpty(mFolderName)) &&
            (!mFolderName.equals(folderName))) {
            long count = DatabaseManager.getInstance().getBookDao().renameFolder(mFolderName, folderId);
            if (count > 0L) {
                Intent intent = new Intent("updatefolder");
                intent.putExtra("folderNames", mFolderName);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (BookShelfFragment.needRefresh) {
            rightText.setVisibility(View.VISIBLE);
        }

        if (bookManager == null) {
            bookManager = BookDownloadManager.getInstance();
        }

        // Attaches this activity as the callback for every id that BookDownloadManager currently
        // tracks, so downloads started from another screen also update this grid; null ids are
        // skipped.
        Iterator it = bookManager.callbacks.keySet().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            if (id != null) {
                bookManager.addCallback(id, this);
            }
        }
    }

    @Override
    public final void finish() {
        // Hides the keyboard from the name field before closing and uses a fade transition; the
        // null check covers finish being called before the field was found.
        EditText input = folderNameInput;
        if (input != null) {
			DisplayUtils.hideKeyboard(input);
        }
        overridePendingTransition(R.anim.fade, R.anim.hold);
        super.finish();
    }

    private BookDownloadManager bookManager;

    /**
     * Opens a book that is marked "0", starts a PDF through the download dialog,
     * and opens any other type in the reader.
     */
    public final void handleBookAction(final ReadHistoryEntity entity, String isDownload) {
        String bookType = entity.bookType;
        // A missing type stops here with a toast, before isDownload is even checked.
        if (TextUtils.isEmpty(bookType)) {
            showToast(R.string.no_book_type);
        } else if ("0".equals(isDownload)) {
            if (bookManager != null) {
                bookManager.openBook(entity);
            }
        } else if (bookType.equalsIgnoreCase("pdf")) {
            if (bookManager != null) {
                // The PDF path registers this activity for the book's id before opening, so
                // progress for that book reaches the grid even when onResume did not see the id.
                bookManager.addCallback(entity.bookId, this);
                bookManager.openBookWithDialog(entity, this);
            }
        } else {
            if (bookManager != null) {
                bookManager.openEpubReader(entity);
            }
        }
    }

    @Override
    public final void onRequestStart(ReadHistoryEntity entity) {

    }

    @Override
    public final void onDownloadPrepared(ReadHistoryEntity entity) {
        // Cells are found by tag, here the book id and in the file events the file id;
        // findViewWithTag returns null for a book whose cell is not in the grid.
        View viewById = gridView.findViewWithTag(entity.bookId);
        adapter.updateDownloadProgress(viewById, null);
    }

    @Override
    public final void onRequestFailed(ReadHistoryEntity entity) {
    }

    @Override
    public final void onDownloadStart(DownLoadFileTable.FileEntity fileInfo) {
        if (gridView != null) {
            if (adapter != null) {
                // Only files saved as .pdf update the progress area; other downloads are ignored
                // here.
                if (fileInfo.fileSavePath.endsWith(".pdf")) {
                    View viewById = gridView.findViewWithTag(fileInfo.fileId);
                    adapter.updateDownloadProgress(viewById, fileInfo);
                }
            }
        }
    }

    @Override
    public final void onDownloadPaused(DownLoadFileTable.FileEntity fileInfo) {
        if (gridView != null) {
            if (adapter != null) {
                View viewById = gridView.findViewWithTag(fileInfo.fileId);
                if (viewById != null) {
                    // A pause hides the cell's progress_layout, while onDownloadCancelled below
                    // makes it visible.
                    View viewById2 = viewById.findViewById(R.id.progress_layout);
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public final void onDownloadComplete(DownLoadFileTable.FileEntity fileInfo) {
        View viewById;
        if (gridView != null) {
            if (adapter != null) {
                viewById = gridView.findViewWithTag(fileInfo.fileId);
                // hideProgressLayout is static and receives the cell, which may be null; the full
                // refresh afterwards runs whenever an adapter exists.
                BookmarkAdapter.hideProgressLayout(viewById);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public final void onDownloadResumed(DownLoadFileTable.FileEntity fileInfo) {
        // Shows a toast built from the file name inside 《》 followed by the downed_over string, and
        // does nothing for a file without a name.
        if (!TextUtils.isEmpty(fileInfo.fileName)) {
            showToast("《" + fileInfo.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDownloadError(DownLoadFileTable.FileEntity fileInfo) {
        if (gridView != null) {
            if (adapter != null) {
                // Handled the same way as onDownloadStart, so a failed PDF passes its file details
                // to the adapter for its cell.
                if (fileInfo.fileSavePath.endsWith(".pdf")) {
                    View viewById = gridView.findViewWithTag(fileInfo.fileId);
                    adapter.updateDownloadProgress(viewById, fileInfo);
                }
            }
        }
    }

    @Override
    public final void onDownloadCancelled(DownLoadFileTable.FileEntity fileInfo) {
        View viewById;
        if (gridView != null) {
            if (adapter != null) {
                viewById = gridView.findViewWithTag(fileInfo.fileId);
                if (viewById != null) {
                    View viewById2 = viewById.findViewById(R.id.progress_layout);
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final void onFailed(String fileId) {
        // Same handling as onDownloadComplete, but the cell is found by a bare file id rather than
        // a file entity.
        View viewById;
        if (adapter != null) {
            if (gridView != null) {
                viewById = gridView.findViewWithTag(fileId);
                BookmarkAdapter.hideProgressLayout(viewById);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
