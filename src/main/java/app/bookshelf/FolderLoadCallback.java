/*
 * Records the result of uploading a folder list, using FootprintDao.updateFolderUpdateFlag. The
 * folders get flag 0 when the reply passes HttpClient2.isSuccess and flag 1 when the request
 * fails. Every outcome, including cancel, clears the fragment's isRequesting. An accepted reply
 * also empties pendingUploads. When the fragment has no DAO yet, one is taken from DatabaseManager
 * first.
 */
package app.bookshelf;

import app.database.DatabaseManager;
import app.database.FootprintDao;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient2;
import http.ResultCallback;

final class FolderLoadCallback implements ResultCallback {
    final BookShelfFragment owner;
    final boolean refresh;
    /**
     * The same list is flagged on both success and failure.
     */
    final List folders;

    FolderLoadCallback(BookShelfFragment bookShelfFragment, ArrayList folders) {
        super();
        this.owner = bookShelfFragment;
        this.refresh = false;
        this.folders = folders;
    }

    @Override
    public final void onCancel() {
        this.owner.isRequesting = false;
    }

    @Override
    public final void onFail(String fail) {
        BookShelfFragment fragment = this.owner;
        fragment.isRequesting = false;
        if (this.refresh && fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
        if (fragment.bookDao == null) {
            fragment.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        FootprintDao bookDao = fragment.bookDao;
        fragment.getActivity();
        bookDao.updateFolderUpdateFlag(1, this.folders);
    }

    @Override
    public final void onSuccess(String response) {
        BookShelfFragment fragment = this.owner;
        fragment.isRequesting = false;
        if (HttpClient2.isSuccess(response)) {
            fragment.pendingUploads.clear();
            if (this.refresh) {
                fragment.loadFootprints(true);
            }
            if (fragment.bookDao == null) {
                fragment.bookDao = DatabaseManager.getInstance().getBookDao();
            }
            FootprintDao bookDao = fragment.bookDao;
            fragment.getActivity();
            // A reply that isSuccess rejects leaves the folder flags as they were.
            bookDao.updateFolderUpdateFlag(0, this.folders);
        } else if (this.refresh && fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
    }
}
