/*
 * Reacts to broadcasts for the bookshelf fragment by switching on the intent action and changing
 * that fragment's fields directly: bookList, adapter, gridView, pendingUploads, syncTask and the
 * position indexes. "updateDb" restarts the sync task. The folder actions rename a folder row,
 * merge a dragged book into a new or existing folder, or move a book out of a folder to the top of
 * the shelf. Two actions turn MainActivity's search mode off or on. The service and login-info
 * actions reload footprints when the network is up, and an intent with a null or empty action is
 * ignored.
 */
package app.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.audio.PlaylistCache;
import app.database.FootprintDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import java.util.ArrayList;
import java.util.UUID;

final class BookshelfReceiver extends BroadcastReceiver {
   /**
    * The receiver keeps no state of its own; every branch reads and writes this fragment's fields,
    * so it acts on whatever the fragment holds when the broadcast arrives.
    */
   final BookShelfFragment fragment;

   BookshelfReceiver(BookShelfFragment bookShelfFragment) {
      this.fragment = bookShelfFragment;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!TextUtils.isEmpty(action)) {
         if ("updateDb".equals(action)) {
            // syncTask is set to null before startSyncTask is called. The move-out-of-folder
            // branch below uses the same pair of steps.
            this.fragment.syncTask = null;
            this.fragment.startSyncTask();
            return;
         }
         // "updateService" and "action_refresh_logininfo" skip this whole block and reach the
         // network-gated reload at the end; every other action is matched inside it.
         if (!"updateService".equals(action) && !"action_refresh_logininfo".equals(action)) {
            if ("updatefolder".equals(action)) {
               // Only the first book whose folderId equals the fragment's lastFolderId takes the
               // new name, and the loop then stops. If no book matches, nothing is renamed, but
               // the adapter is still notified.
               String newName = intent.getStringExtra("folderNames");
               for (int i = 0; i < this.fragment.bookList.size(); i++) {
                  ReadHistoryEntity readHistoryEntity = (ReadHistoryEntity) this.fragment.bookList.get(i);
                  String folderId = readHistoryEntity.folderId;
                  if (!TextUtils.isEmpty(folderId) && folderId.equals(this.fragment.lastFolderId)) {
                     readHistoryEntity.floderName = newName;
                     break;
                  }
               }
               if (this.fragment.adapter != null) {
                  this.fragment.adapter.notifyDataSetChanged();
               }
            } else if ("createfolder".equals(action)) {
               // Pull-to-refresh on the grid is switched off before the list is reshaped. With a
               // type other than 2 or 4, this is the only effect.
               this.fragment.gridView.setMode(PullToRefreshBase.Mode.DISABLED);
               // With type 2, the book at extra "item" (gridPosition) is dropped onto the entry at
               // "newitem" (scrollIndex). With type 4, a book from PlaylistCache's list goes back
               // to the shelf.
               int type = intent.getExtras().getInt("type");
               if (2 == type) {
                  this.fragment.gridPosition = intent.getExtras().getInt("item");
                  this.fragment.scrollIndex = intent.getExtras().getInt("newitem");
                  // view_type "0" at the target means a plain book, so a new folder is built from
                  // the two books. Any other value treats the target as an existing folder, and
                  // the dragged book joins its mFolder.
                  if ("0".equals(((ReadHistoryEntity) this.fragment.bookList.get(this.fragment.scrollIndex)).view_type)) {
                     // A fresh random UUID becomes the folderId shared by both books and the new
                     // folder row.
                     String uuid = UUID.randomUUID().toString();
                     ReadHistoryEntity target = (ReadHistoryEntity) this.fragment.bookList.get(this.fragment.scrollIndex);
                     // The folder takes the target's classification as its name. When that is
                     // empty, the name is the folder_name string with the count from
                     // getRemainingCount for the current list size appended; a count of 3 gives
                     // that string followed by 3.
                     String folderName = target.classification;
                     if (TextUtils.isEmpty(folderName)) {
                        FootprintDao footprintDao = this.fragment.bookDao;
                        BookShelfFragment bookShelfFragment = this.fragment;
                        bookShelfFragment.getActivity();
                        int count = footprintDao.getRemainingCount(this.fragment.bookList.size());
                        folderName = MPREpubReader.getInstance().getString(R.string.folder_name) + count;
                     }
                     ReadHistoryEntity draggedBook = (ReadHistoryEntity) this.fragment.bookList.get(this.fragment.gridPosition);
                     // Both books are stamped the same way: view_type "2", the folder's id and
                     // name, isFolderUpdate 1, and the target's updateTime as the folder time.
                     draggedBook.view_type = "2";
                     draggedBook.folderId = uuid;
                     draggedBook.floderName = folderName;
                     draggedBook.isFolderUpdate = 1;
                     draggedBook.folderYystemTime = target.updateTime;
                     ReadHistoryEntity targetBook = (ReadHistoryEntity) this.fragment.bookList.get(this.fragment.scrollIndex);
                     targetBook.view_type = "2";
                     targetBook.folderId = uuid;
                     targetBook.floderName = folderName;
                     targetBook.isFolderUpdate = 1;
                     targetBook.folderYystemTime = target.updateTime;
                     ArrayList folderBooks = new ArrayList();
                     folderBooks.add(draggedBook);
                     folderBooks.add(targetBook);
                     // A new entry replaces the target as the folder row, listing both books in
                     // mFolder.
                     ReadHistoryEntity folderEntity = new ReadHistoryEntity();
                     folderEntity.view_type = "2";
                     folderEntity.folderId = uuid;
                     folderEntity.floderName = folderName;
                     folderEntity.mFolder.addAll(folderBooks);
                     folderEntity.updateTime = target.updateTime;
                     folderEntity.folderYystemTime = target.updateTime;
                     folderEntity.isFolderUpdate = 1;
                     folderEntity.isDownLoadEd = true;
                     // Only the target's slot is replaced by the folder row. The dragged book's
                     // own slot at gridPosition is not removed here.
                     this.fragment.bookList.set(this.fragment.scrollIndex, folderEntity);
                     // Both member books are passed as a list, with no single entity.
                     BookShelfFragment.saveToShelf(this.fragment, folderBooks, null, false);
                  } else {
                     ReadHistoryEntity targetFolder = (ReadHistoryEntity) this.fragment.bookList.get(this.fragment.scrollIndex);
                     // The folder's own mFolder list is changed in place, so the folder row gains
                     // the book without being set back into bookList.
                     ArrayList<ReadHistoryEntity> folderBooks = targetFolder.mFolder;
                     ReadHistoryEntity draggedBook = (ReadHistoryEntity) this.fragment.bookList.get(this.fragment.gridPosition);
                     draggedBook.view_type = "2";
                     draggedBook.isFolderUpdate = 1;
                     draggedBook.folderId = targetFolder.folderId;
                     draggedBook.folderYystemTime = targetFolder.updateTime;
                     draggedBook.floderName = targetFolder.floderName;
                     draggedBook.isDownLoadEd = true;
                     folderBooks.add(draggedBook);
                     // Only the dragged book is saved. The folder row is not passed.
                     BookShelfFragment.saveToShelf(this.fragment, null, draggedBook, false);
                  }
                  // This runs after either branch, once bookList holds the merged folder.
                  BookShelfFragment.refreshGridPosition(this.fragment);
               } else if (4 == type) {
                  this.fragment.gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                  // The picked book is read from PlaylistCache's list at index "item", not from
                  // bookList. If no folder is selected, it is added to the shelf unchanged.
                  ReadHistoryEntity pickedBook = (ReadHistoryEntity) PlaylistCache.getInstance().getList().get(intent.getExtras().getInt("item"));
                  ReadHistoryEntity book = pickedBook;
                  // selectedIndex -1 means no open folder. Otherwise that folder's books are
                  // searched by bookId. A match is reset to a plain book (view_type "0", folderId
                  // " -1", isFolderUpdate 1), removed from mFolder, and used instead of the picked
                  // entity.
                  if (this.fragment.selectedIndex != -1) {
                     ArrayList folderBooks = ((ReadHistoryEntity) this.fragment.bookList.get(this.fragment.selectedIndex)).mFolder;
                     int index = 0;
                     while (true) {
                        if (index >= folderBooks.size()) {
                           break;
                        }
                        ReadHistoryEntity folderBook = (ReadHistoryEntity) folderBooks.get(index);
                        if (folderBook.bookId.equals(pickedBook.bookId)) {
                           folderBook.view_type = "0";
                           folderBook.isFolderUpdate = 1;
                           folderBook.folderId = " -1";
                           folderBooks.remove(index);
                           book = folderBook;
                           break;
                        }
                        index++;
                     }
                     // An emptied folder is removed from the shelf and queued in pendingUploads: sent
                     // with no books, it tells the server the folder is gone.
                     if (folderBooks.size() == 0) {
                        this.fragment.pendingUploads.add(this.fragment.bookList.get(this.fragment.selectedIndex));
                        // Removing the folder row shifts every later row down by one.
                        this.fragment.bookList.remove(this.fragment.selectedIndex);
                     }
                  }
                  // The book goes to the top of the shelf whether or not it was found in the
                  // folder.
                  this.fragment.bookList.add(0, book);
                  if (this.fragment.adapter != null) {
                     this.fragment.adapter.notifyDataSetChanged();
                  }
                  // book is null only when the cache list held null at that index. In that case
                  // nothing is saved and the sync task is not restarted.
                  if (book != null) {
                     // A book whose isLocal is "0" is saved with the current time. Any other book
                     // is saved with isUpdate 1 and updateTime 0 and is queued in pendingUploads.
                     // In both cases the sync task then restarts.
                     if ("0".equals(book.isLocal)) {
                        book.updateTime = System.currentTimeMillis();
                        BookShelfFragment.saveToShelf(this.fragment, null, book, true);
                     } else {
                        book.isUpdate = 1;
                        book.updateTime = 0;
                        BookShelfFragment.saveToShelf(this.fragment, null, book, true);
                        this.fragment.pendingUploads.add(book);
                     }
                     this.fragment.syncTask = null;
                     this.fragment.startSyncTask();
                  }
               }
            } else if ("itemLong".equals(action)) {
               this.fragment.applyPendingReload();
            } else if ("com.bookshelf.reshdata".equals(action)) {
               // "reshdata" leaves search mode and "reshdata.eidt" enters it, and both redraw the
               // grid. getActivity returns null when the fragment is not attached, hence the
               // check.
               MainActivity mainActivity = (MainActivity) this.fragment.getActivity();
               if (mainActivity != null) {
                  mainActivity.setSearchMode(false);
               }
               if (this.fragment.adapter != null) {
                  this.fragment.adapter.notifyDataSetChanged();
               }
            } else if ("com.bookshelf.reshdata.eidt".equals(action)) {
               MainActivity mainActivity = (MainActivity) this.fragment.getActivity();
               if (mainActivity != null) {
                  mainActivity.setSearchMode(true);
               }
               if (this.fragment.adapter != null) {
                  this.fragment.adapter.notifyDataSetChanged();
               }
            }
         } else if (viewutil.DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
            // refreshData runs only when hasChanged is false. isRequesting is always reset before
            // loadFootprints(true), on every path that reaches here with the network available.
            if (!this.fragment.hasChanged) {
               this.fragment.refreshData();
            }
            this.fragment.isRequesting = false;
            this.fragment.loadFootprints(true);
         }
      }
   }
}
