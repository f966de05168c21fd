package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Context;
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

/**
 * A single click listener shared by several adapters. action selects both the adapter type it
 * casts to and what the click does, so the action must match the adapter that was passed in, or
 * the cast fails.
 */
final class ItemClickListener3 implements android.view.View.OnClickListener {

    final BaseAdapter adapter;
    final int position;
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
                BookshelfAdapter adapter2 = (BookshelfAdapter) adapter;
                final ReadHistoryEntity entity1 = (ReadHistoryEntity) adapter2.items.get(position);
                // Bookshelf clicks are ignored while BookShelfFragment.needRefresh is false.
                if (!BookShelfFragment.needRefresh) break;

                // view_type "2" marks a folder, which opens in place instead of opening a book.
                if ("2".equals(entity1.view_type)) {
                    if (entity1.mFolder != null && adapter2.activityRef.get() != null) {
                        BookShelfFragment fragment5 = (BookShelfFragment)adapter2.activityRef.get();

                        BookShelfFragment.openFolder(fragment5, entity1.mFolder, entity1.floderName, entity1.folderId);
                    }
                    break;
                }

                // The fragment is held through a reference that can already be cleared, so it is
                // checked before use.
                if (adapter2.activityRef.get() == null) break;
                ((BookShelfFragment) adapter2.activityRef.get()).showFolderMenu(entity1.bookId, entity1.readHostotyId
                        , entity1.bookName, entity1.isLocal);
                break;
            case 1:
                if (BookShelfFragment.needRefresh) {
                    BookmarkAdapter adapter3 = (BookmarkAdapter) adapter;
                    adapter3.currentIndex = position;
                    adapter3.currentEntry = (ReadHistoryEntity) adapter3.entries.get(position);
                    BookmarkAdapter.showPopup(adapter3, adapter3.currentEntry.isLocal);
                }
                break;
            case 2:
                ContactListAdapter adapter6 = (ContactListAdapter) adapter;
                int mode = ContactListAdapter.TYPE_CONTACT;
                ((AttentionActivity) adapter6.context).startActivityForResult(
                        new Intent(adapter6.context, ContactInfoActivity.class)
                                .putExtra("userId", ((ContactEntity) adapter6.contacts.get(position)).accountId)
                                .putExtra("comefrom", 2), 2);
                break;
            case 3:
                ContactRecentAdapter adapter8 = (ContactRecentAdapter) adapter;
                Message message = adapter8.handler.obtainMessage();
                // The handler receives message 101 with the row position in arg1 and the sender's
                // id in obj.
                message.what = 101;
                message.arg1 = position;
                String fromId = ((MessageEntity)adapter8.items.get(position)).getFromId();
                message.obj = fromId;
                adapter8.handler.sendMessage(message);
                break;
            case 4:
                DownloadListAdapter adapter1 = (DownloadListAdapter)adapter;
                // The entry is taken out of the adapter's list and the activity first, so the row
                // disappears even while its task is being stopped and its file is deleted on a
                // background thread.
                final DownLoadFileEntity entity2 = (DownLoadFileEntity)adapter1.items.remove(position);
                adapter1.activity.removeEntityAt(position);

                DownloadManager.getInstance().stopTask(entity2);
                new DownloadDeleteThread(this, entity2).start();

                DatabaseManager.getInstance().getDownloadFileDao().deleteByFileId(entity2.fileId);
                adapter1.notifyDataSetChanged();
                break;
            case 5:
                NoteListAdapter.sendNoteOperation((NoteListAdapter) adapter, position);
                break;
            case 6:
                PrivateMessageAdapter adapter7 = (PrivateMessageAdapter) adapter;
                ((Activity) adapter7.context).startActivity(new Intent(adapter7.context, ContactInfoActivity.class)
                        .putExtra("userId", ((PrivateMessageEntity)adapter7.messages.get(position)).getToUserId())
                        .putExtra("comefrom", 1004));
                break;
            case 7:
                NoteListAdapter4 adapter5 = (NoteListAdapter4) adapter;
                // enabled works as a one-shot guard: it is cleared before deleting, so a
                // second tap cannot delete twice.
                if (!adapter5.enabled) break;

                adapter5.enabled = false;
                NoteListAdapter4.deleteNote(adapter5, position);
                break;
            default:
                // Every action outside 0 to 7 is treated as a system message click.
                MessageListAdapter adapter9 = (MessageListAdapter) adapter;
                ((Activity) adapter9.context).startActivity(new Intent(adapter9.context, ContactInfoActivity.class).putExtra("userId"
                        , ((SystemMessageEntity)adapter9.list.get(position)).getFromUserId()));
                ((SystemMessageEntity)adapter9.list.get(position)).readed = "readed";
                adapter9.notifyDataSetChanged();
                Context context = adapter9.context;
                AppPrefs.getInstance();
                AppPrefs.setNewSystemMsg(false);
                ((MessageActivity)adapter9.context).refreshTab(0);
                break;
        }

    }
}
