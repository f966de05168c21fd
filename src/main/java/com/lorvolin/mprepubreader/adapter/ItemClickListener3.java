/*
 * Handles a tap on a row of one of several list adapters, choosing the behaviour from an action
 * code fixed at construction. Each case casts the stored BaseAdapter to one concrete adapter class
 * and indexes that adapter's list with the stored position, so the code and the adapter type must
 * match or the cast throws ClassCastException. Depending on the case it opens a screen, shows a
 * popup or menu, posts to a handler, or deletes a download.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.activity.AttentionActivity;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.MessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;

import app.bookshelf.BookShelfFragment;
import app.database.DatabaseManager;
import app.download2.DownloadManager;
import app.settings.AppPrefs;

final class ItemClickListener3 implements android.view.View.OnClickListener {

    final BaseAdapter adapter;
    /**
     * Row index captured when the listener was built; every case uses it directly as an index into
     * the adapter's list, so it only points at the right item while that list is unchanged.
     */
    final int position;
    /**
     * Selects the case: 0 bookshelf, 1 bookmark, 2 contact list, 3 recent contacts, 4 download, 5
     * and 7 notes, 6 private message, any other value system message.
     */
    public final int action;

    public ItemClickListener3(final BaseAdapter adapter, final int pos, final int ac) {
        this.action = ac;
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public final void onClick(View arg) {
        int action = this.action;
        int position = this.position;
        BaseAdapter adapter = this.adapter;

        switch (action) {
            case 0:
                BookshelfAdapter bookshelfAdapter = (BookshelfAdapter) adapter;
                final ReadHistoryEntity historyEntity = (ReadHistoryEntity) bookshelfAdapter.items.get(position);
                // Bookshelf taps do nothing unless the static BookShelfFragment.needRefresh flag
                // is set; the bookmark case checks the same flag.
                if (!BookShelfFragment.needRefresh) break;

                // A view_type of "2" marks a folder row, which opens that folder; any other row
                // shows the folder menu for its book.
                if ("2".equals(historyEntity.view_type)) {
                    if (historyEntity.mFolder != null && bookshelfAdapter.activityRef.get() != null) {
                        BookShelfFragment shelfFragment = (BookShelfFragment)bookshelfAdapter.activityRef.get();

                        BookShelfFragment.openFolder(shelfFragment, historyEntity.mFolder, historyEntity.floderName, historyEntity.folderId);
                    }
                    break;
                }

                if (bookshelfAdapter.activityRef.get() == null) break;
                ((BookShelfFragment) bookshelfAdapter.activityRef.get()).showFolderMenu(historyEntity.bookId, historyEntity.readHostotyId
                        , historyEntity.bookName, historyEntity.isLocal);
                break;
            case 1:
                if (BookShelfFragment.needRefresh) {
                    BookmarkAdapter bookmarkAdapter = (BookmarkAdapter) adapter;
                    // The tapped index and entry are stored on the adapter before showPopup runs,
                    // because showPopup itself receives only the isLocal flag.
                    bookmarkAdapter.currentIndex = position;
                    bookmarkAdapter.currentEntry = (ReadHistoryEntity) bookmarkAdapter.entries.get(position);
                    BookmarkAdapter.showPopup(bookmarkAdapter, bookmarkAdapter.currentEntry.isLocal);
                }
                break;
            case 2:
                // Opens the contact's profile for a result with request code 2; the adapter's
                // context must be an AttentionActivity for the cast to succeed.
                ContactListAdapter contactAdapter = (ContactListAdapter) adapter;
                ((AttentionActivity) contactAdapter.context).startActivityForResult(
                        new Intent(contactAdapter.context, ContactInfoActivity.class)
                                .putExtra("userId", ((ContactEntity) contactAdapter.contacts.get(position)).accountId)
                                .putExtra("comefrom", 2), 2);
                break;
            case 3:
                ContactRecentAdapter recentAdapter = (ContactRecentAdapter) adapter;
                // Rather than acting here, posts a what=101 message with the position in arg1 and
                // the sender id in obj to the adapter's handler, which processes it later on the
                // handler's thread.
                Message message = recentAdapter.handler.obtainMessage();
                message.what = 101;
                message.arg1 = position;
                String fromId = ((MessageEntity)recentAdapter.items.get(position)).getFromId();
                message.obj = fromId;
                recentAdapter.handler.sendMessage(message);
                break;
            case 4:
                DownloadListAdapter downloadAdapter = (DownloadListAdapter)adapter;
                // The entity is removed from the adapter's list first because the returned object
                // is needed by the stop, delete-thread and database steps below; the activity is
                // told to drop the same index.
                final DownLoadFileEntity fileEntity = (DownLoadFileEntity)downloadAdapter.items.remove(position);
                downloadAdapter.activity.removeEntityAt(position);

                DownloadManager.getInstance().stopTask(fileEntity);
                // DownloadDeleteThread runs apart from the click handler, while the database row
                // is deleted right away on this thread by fileId.
                new DownloadDeleteThread(this, fileEntity).start();

                DatabaseManager.getInstance().getDownloadFileDao().deleteByFileId(fileEntity.fileId);
                downloadAdapter.notifyDataSetChanged();
                break;
            case 5:
                NoteListAdapter.sendNoteOperation((NoteListAdapter) adapter, position);
                break;
            case 6:
                PrivateMessageAdapter messageAdapter = (PrivateMessageAdapter) adapter;
                ((Activity) messageAdapter.context).startActivity(new Intent(messageAdapter.context, ContactInfoActivity.class)
                        .putExtra("userId", ((PrivateMessageEntity)messageAdapter.messages.get(position)).getToUserId())
                        .putExtra("comefrom", 1004));
                break;
            case 7:
                NoteListAdapter4 noteAdapter = (NoteListAdapter4) adapter;
                // enabled works as a one-shot guard: it is cleared before deleting, so a
                // second tap cannot delete twice.
                if (!noteAdapter.enabled) break;

                noteAdapter.enabled = false;
                NoteListAdapter4.deleteNote(noteAdapter, position);
                break;
            default:
                // System message taps open the sender's profile, mark the item "readed", clear the
                // new-system-message flag and refresh tab 0; the context must be a
                // MessageActivity.
                MessageListAdapter systemAdapter = (MessageListAdapter) adapter;
                ((Activity) systemAdapter.context).startActivity(new Intent(systemAdapter.context, ContactInfoActivity.class).putExtra("userId"
                        , ((SystemMessageEntity)systemAdapter.list.get(position)).getFromUserId()));
                ((SystemMessageEntity)systemAdapter.list.get(position)).readed = "readed";
                systemAdapter.notifyDataSetChanged();
                AppPrefs.getInstance();
                AppPrefs.setNewSystemMsg(false);
                ((MessageActivity)systemAdapter.context).refreshTab(0);
                break;
        }

    }
}
