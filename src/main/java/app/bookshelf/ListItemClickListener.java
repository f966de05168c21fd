/*
 * Handles row taps for three lists, chosen by kind. Kind 0 is the bookshelf: folders open in
 * place, and a book opens unless it is not local, its reserve2 is neither empty nor "1", and it is
 * flagged as taken down. Kind 1 opens a private conversation and marks its session read in the
 * database and in the adapter. Any other kind opens the detail screen for an attention update, by
 * content id or else by book id, then clears its unread count. Kinds 1 and 2 hide the matching red
 * dot on MessageActivity once the user has no unread items left.
 */
package app.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ContentDetailActivity;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.activity.PrivateMessageActivity;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import java.io.Serializable;

import app.database.ActionUpdateDao;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    final BaseFragment host;

    public ListItemClickListener(final BaseFragment fragment, final int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int selectedIndex, final long n) {
        switch (this.kind) {
            case 0: {
                // The row's entity is read from the view tag, not looked up by adapter position.
                final ReadHistoryEntity readHistoryEntity = (ReadHistoryEntity) view.getTag(R.string.foot_tag);
                final BookShelfFragment bookShelfFragment = (BookShelfFragment) this.host;
                // While needRefresh is set, only folder rows respond and taps on books are
                // ignored.
                if (BookShelfFragment.needRefresh) {
                    if ("2".equals(readHistoryEntity.view_type)) {
                        ((BookShelfFragment) this.host).selectedIndex = selectedIndex;
                        BookShelfFragment.openFolder(bookShelfFragment, readHistoryEntity.mFolder, readHistoryEntity.floderName, readHistoryEntity.folderId);
                    }
                    return;
                } else if ("2".equals(readHistoryEntity.view_type)) {
                    ((BookShelfFragment) this.host).selectedIndex = selectedIndex;
                    BookShelfFragment.openFolder(bookShelfFragment, readHistoryEntity.mFolder, readHistoryEntity.floderName, readHistoryEntity.folderId);
                    return;
                }
                final String isLocal = readHistoryEntity.isLocal;
                // An isLocal value of "0" opens the book at once, with no further checks.
                if ("0".equals(isLocal)) {
                    bookShelfFragment.openBook(readHistoryEntity, isLocal);
                    return;
                }
                // Otherwise an empty reserve2 or a reserve2 of "1" also opens the book; only for
                // other reserve2 values is takeOffFlag consulted. For example, isLocal "1",
                // reserve2 "0" and takeOffFlag "1" show the book_downs toast, while takeOffFlag
                // "0" opens the book.
                if (TextUtils.isEmpty(readHistoryEntity.reserve2) || "1".equals(readHistoryEntity.reserve2)) {
                    bookShelfFragment.openBook(readHistoryEntity, isLocal);
                    return;
                }
                if (!TextUtils.isEmpty(readHistoryEntity.takeOffFlag) && "1".equals(readHistoryEntity.takeOffFlag)) {
                    bookShelfFragment.showToastResource(R.string.book_downs);
                    return;
                }
                bookShelfFragment.openBook(readHistoryEntity, isLocal);
                return;
            }
            case 1: {
                final PrivateSessionFragment privateSessionFragment = (PrivateSessionFragment) this.host;
                // The position is used directly as an index into sessions, so the list must have
                // no header rows ahead of the data.
                privateSessionFragment.selectedIndex = selectedIndex;
                final Intent intent = new Intent(privateSessionFragment.getActivity(), PrivateMessageActivity.class);
                intent.putExtra("PrivateSessionEntity", (Serializable) privateSessionFragment.sessions.get(selectedIndex));
                // Request code 0; the result is delivered to the fragment's onActivityResult.
                privateSessionFragment.startActivityForResult(intent, 0);
                final PrivateSessionEntity privateSessionEntity = (PrivateSessionEntity) privateSessionFragment.sessions.get(selectedIndex);
                // "1" marks an unread session. A tap sets it to "0", saves the session, marks its
                // messages read and notifies the adapter so the row redraws.
                if (privateSessionEntity.getReaded().equals("1")) {
                    privateSessionEntity.setReaded("0");
                    Log.e("ttt", "dianji");
                    privateSessionFragment.messageStore.savePrivateSession(privateSessionEntity);
                    privateSessionFragment.deleteStore.markPrivateMessagesRead(privateSessionEntity.sessionId);
                    privateSessionFragment.adapter.notifyDataSetChanged();
                }
                final ReaderTableDao messageStore = privateSessionFragment.messageStore;
                privateSessionFragment.getActivity();
                AppPrefs.getInstance().getClass();
                // The unread count is read again from the database for the current user; at zero,
                // red dot 2 is hidden and the new-private-message flag is cleared.
                if (messageStore.getUnreadCount(AppPrefs.getUserId()) == 0) {
                    ((MessageActivity) privateSessionFragment.getActivity()).hideRedDot(2);
                    privateSessionFragment.userSession.getClass();
                    AppPrefs.setNewPrivateMsg(false);
                }
                return;
            }
            default: {
                final RecentAttentionFragment recentAttentionFragment = (RecentAttentionFragment) this.host;
                // The content id wins over the book id; an item with neither opens nothing but
                // still has its unread count cleared below.
                if (!TextUtils.isEmpty(((ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex)).getMpId())) {
                    final Intent intent = new Intent(recentAttentionFragment.getActivity(), ContentDetailActivity.class);
                    intent.putExtra("fromMessage", true);
                    intent.putExtra("mpId", ((ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex)).getMpId());
                    recentAttentionFragment.startActivity(intent);
                }
                else if (!TextUtils.isEmpty(((ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex)).getGoodsId())) {
                    final Intent intent = new Intent(recentAttentionFragment.getActivity(), BookDetailActivity.class);
                    final Bundle extras = new Bundle();
                    // Only the id and the type are set on the book, which the detail screen
                    // receives under the "book" key.
                    final BookEntity book = new BookEntity();
                    book.bookId = ((ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex)).getGoodsId();
                    book.bookType = ((ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex)).getBookType();
                    extras.putSerializable("book", book);
                    intent.putExtras(extras);
                    recentAttentionFragment.startActivity(intent);
                }
                final ActionUpdateEntity item = (ActionUpdateEntity) recentAttentionFragment.items.get(selectedIndex);
                // Saved with unread set to 0, so the change persists in the database and not just
                // in the shown row.
                if (item.getUnread() > 0) {
                    item.setUnread(0);
                    recentAttentionFragment.messageStore.save(item);
                    recentAttentionFragment.adapter.notifyDataSetChanged();
                    final ActionUpdateDao actionDao = recentAttentionFragment.messageStore;
                    recentAttentionFragment.getActivity();
                    AppPrefs.getInstance().getClass();
                    if (actionDao.countUnread(AppPrefs.getUserId()) == 0) {
                        ((MessageActivity) recentAttentionFragment.getActivity()).hideRedDot(1);
                    }
                }
                // Runs on every tap, whether or not the item was unread, so red dot 1 hides
                // whenever the user has no unread updates left.
                final ActionUpdateDao actionDao = recentAttentionFragment.messageStore;
                recentAttentionFragment.getActivity();
                AppPrefs.getInstance().getClass();
                if (actionDao.countUnread(AppPrefs.getUserId()) == 0) {
                    ((MessageActivity) recentAttentionFragment.getActivity()).hideRedDot(1);
                }
                return;
            }
        }
    }
}
