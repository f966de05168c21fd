/*
 * Receives the shelf's broadcasts and acts on the fragment according to the action name.
 * "updateDb" reloads, "updateService" and "action_refresh_logininfo" start a network refresh, and
 * "updatefolder" renames the open folder. "createfolder" either groups books into a folder (type
 * 2) or moves a book out of one to the top of the shelf (type 4), and the remaining actions switch
 * edit mode. All work happens on the fragment's shared historyList, adapter, gridView,
 * lastPosition and pendingFolderBooks, and each change is followed by a redraw or a save through
 * the fragment.
 */
package com.lorvolin.mprepubreader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.ReadHistoryDao;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.util.BookSelectionHolder;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class BookShelfFragmentClosure14 extends BroadcastReceiver {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure14(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String searchGlow = intent.getAction();
        // An intent with no action, null or empty, is ignored.
        if (!TextUtils.isEmpty(searchGlow)) {
            if ("updateDb".equals(searchGlow)) {
                // access$6800 runs before startLoadTask; the same pair ends the type 4 branch
                // below.
                BookShelfFragment.access$6800(fragment);
                fragment.startLoadTask();
            } else if (!"updateService".equals(searchGlow)
                    && !"action_refresh_logininfo".equals(searchGlow)) {
                // Reached for every action except the two network ones, which go to the last
                // branch instead; an action that matches none of the names below does nothing.
                if ("updatefolder".equals(searchGlow)) {
                    // searchGlow is reused to hold the new folder name; a missing extra makes it
                    // null, and the row's name then becomes null.
                    searchGlow = intent.getStringExtra("folderNames");
                    ReadHistoryEntity historyEntity;
                    String folderId;
                    // Only the first historyList row whose folderId matches openedFolderId is
                    // renamed; the books inside its mFolder keep their old floderName.
                    for (int i = 0; i < fragment.historyList.size(); i++) {
                        historyEntity = (ReadHistoryEntity) fragment.historyList.get(i);
                        folderId = historyEntity.folderId;
                        if (!TextUtils.isEmpty(folderId) && folderId.equals(fragment.openedFolderId)) {
                            historyEntity.floderName = searchGlow;
                            break;
                        }
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                } else if ("createfolder".equals(searchGlow)) {
                    // Pull-to-refresh stays off while books are regrouped.
                    fragment.gridView.setMode(Mode.DISABLED);
                    int nType = intent.getExtras().getInt("type");
                    String view_type = null;
                    ReadHistoryEntity menuEntity = null;
                    ReadHistoryEntity menuEntity1;
                    // Type 2 is a drop. "item" is the dragged book's index and "newitem" is the
                    // target's index. A target with view_type "0" is a single book, so a new
                    // folder is made; any other target is treated as an existing folder that gains
                    // the dragged book.
                    if (2 == nType) {
                        fragment.selectedPosition = intent.getExtras().getInt("item");
                        fragment.itemCount = intent.getExtras().getInt("newitem");
                        view_type = ((ReadHistoryEntity) fragment.historyList.get(fragment.itemCount)).view_type;
                        if ("0".equals(view_type)) {
                            String floderName;
                            // Each new folder gets a random UUID as its id.
                            String floderId = UUID.randomUUID().toString();
                            List arrayList;
                            String createFolderPrefix;
                            menuEntity1 = (ReadHistoryEntity) fragment.historyList.get(fragment.itemCount);
                            view_type = menuEntity1.classification;
                            // The target's classification names the folder if it is set. Otherwise
                            // the name is the folder_name string followed by nextFolderNumber of
                            // the list size; for example, text "F" and number 3 give "F3".
                            if (!TextUtils.isEmpty(view_type)) {
                                floderName = view_type;
                            } else {
                                arrayList = fragment.historyList;
                                ReadHistoryDao historyDao = fragment.historyDao;
                                fragment.getActivity();
                                int folderNumber = historyDao.nextFolderNumber(arrayList.size());
                                createFolderPrefix = MPREpubReader.getInstance()
                                        .getString(R.string.folder_name);
                                floderName = createFolderPrefix + folderNumber;
                            }

                            // The dragged book and the target book both get view_type "2" and the
                            // new folder id, name and time. A new entry replaces the target as the
                            // folder row and holds both books in mFolder.
                            menuEntity = (ReadHistoryEntity) fragment.historyList
                                    .get(fragment.selectedPosition);
                            menuEntity.view_type = "2";
                            menuEntity.folderId = floderId;
                            menuEntity.floderName = floderName;
                            menuEntity.isFolderUpdate = 1;
                            // Both books take their folder time from the target's updateTime,
                            // since menuEntity1 still refers to the target at this point.
                            menuEntity.folderYystemTime = menuEntity1.updateTime;
                            ReadHistoryEntity menuEntity2 = (ReadHistoryEntity) fragment.historyList
                                    .get(fragment.itemCount);
                            menuEntity2.view_type = "2";
                            menuEntity2.folderId = floderId;
                            menuEntity2.floderName = floderName;
                            menuEntity2.isFolderUpdate = 1;
                            menuEntity2.folderYystemTime = menuEntity1.updateTime;
                            List list = new ArrayList();
                            list.add(menuEntity);
                            list.add(menuEntity2);
                            // menuEntity1 now becomes the new folder row, while menuEntity2 still
                            // points at the target book, so its folderYystemTime carries the time
                            // across.
                            menuEntity1 = new ReadHistoryEntity();
                            menuEntity1.updateTime = menuEntity2.folderYystemTime;
                            // The new folder row takes the target's slot; this block does not
                            // change the dragged book's own slot at selectedPosition.
                            fragment.historyList.set(fragment.itemCount, menuEntity1);
                            menuEntity1.view_type = "2";
                            menuEntity1.folderId = floderId;
                            menuEntity1.floderName = floderName;
                            menuEntity1.mFolder.addAll(list);
                            menuEntity1.folderYystemTime = menuEntity1.updateTime;
                            menuEntity1.isFolderUpdate = 1;
                            menuEntity1.isDownLoadEd = true;
                            // This call gets the two grouped books as a list and no single entity;
                            // the existing-folder branch uses the reverse shape.
                            BookShelfFragment.access$5500(fragment, list, (ReadHistoryEntity) null);
                        } else {
                            // Existing folder: the dragged book copies the folder row's id, name
                            // and updateTime and is appended to its mFolder.
                            menuEntity1 = (ReadHistoryEntity) fragment.historyList.get(fragment.itemCount);
                            List list2 = menuEntity1.mFolder;
                            menuEntity = (ReadHistoryEntity) fragment.historyList
                                    .get(fragment.selectedPosition);
                            menuEntity.view_type = "2";
                            menuEntity.isFolderUpdate = 1;
                            menuEntity.folderId = menuEntity1.folderId;
                            menuEntity.folderYystemTime = menuEntity1.updateTime;
                            menuEntity.floderName = menuEntity1.floderName;
                            menuEntity.isDownLoadEd = true;
                            list2.add(menuEntity);
                            BookShelfFragment.access$5500(fragment, (List) null, menuEntity);
                        }
                        BookShelfFragment.access$7800(fragment);
                    } else if (4 == nType) {
                        fragment.gridView.setMode(Mode.DISABLED);
                        // For type 4, "item" indexes BookSelectionHolder's selected list, not
                        // historyList. nType is reused for that index and then as the loop
                        // counter.
                        nType = intent.getExtras().getInt("item");
                        ReadHistoryEntity readHistory = (ReadHistoryEntity) BookSelectionHolder
                                .getInstance().getSelected().get(nType);
                        ReadHistoryEntity menuEntityProxy = readHistory;
                        // lastPosition is the folder row last opened by a tap. When it is -1 there
                        // is no folder, so the selected entity itself goes onto the shelf.
                        if (fragment.lastPosition != -1) {
                            List<ReadHistoryEntity> list3 = ((ReadHistoryEntity) fragment.historyList
                                    .get(fragment.lastPosition)).mFolder;
                            int size = list3.size();
                            for (nType = 0; nType < size; nType++) {
                                ReadHistoryEntity folderBook = list3.get(nType);
                                // The folder's own object with the same bookId replaces the
                                // selection's entity, so that object is the one moved. It is reset
                                // to a single book with folderId set to the literal " -1".
                                if (folderBook.bookId.equals(readHistory.bookId)) {
                                    menuEntityProxy = folderBook;
                                    menuEntityProxy.view_type = "0";
                                    menuEntityProxy.isFolderUpdate = 1;
                                    menuEntityProxy.folderId = " -1";
                                    // The loop stops right after the removal, so only the first
                                    // book with that bookId is taken and the shrunken list is not
                                    // read further.
                                    list3.remove(nType);
                                    break;
                                }
                            }
                            // The folder is dropped from the shelf once its last book is moved out
                            if (list3.size() == 0) {
                                // If the folder is now empty, its row is queued in pendingFolderBooks
                                // (sent with no books, it tells the server the folder is gone) and
                                // removed from historyList.
                                fragment.pendingFolderBooks.add(fragment.historyList.get(fragment.lastPosition));
                                fragment.historyList.remove(fragment.lastPosition);
                            }
                        }
                        // Insertion at index 0 comes after the folder row is removed, so
                        // lastPosition still pointed at the right row when the removal ran.
                        fragment.historyList.add(0, menuEntityProxy);
                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                        if (menuEntityProxy != null) {
                            // A book whose isLocal is "0" gets the current time and is saved. Any
                            // other book is marked isUpdate 1 with updateTime 0, saved, and queued
                            // in pendingFolderBooks.
                            if ("0".equals(menuEntityProxy.isLocal)) {
                                menuEntityProxy.updateTime = System
                                        .currentTimeMillis();
                                BookShelfFragment.access$5500(fragment,
                                        (List) null, menuEntityProxy);
                            } else {
                                menuEntityProxy.isUpdate = 1;
                                menuEntityProxy.updateTime = 0L;
                                BookShelfFragment.access$5500(fragment,
                                        (List) null, menuEntityProxy);
                                fragment.pendingFolderBooks.add(menuEntityProxy);
                            }
                            BookShelfFragment.access$6800(fragment);
                            fragment.startLoadTask();
                        }
                    }
                } else if ("itemLong".equals(searchGlow)) {
                    fragment.enterEditMode();
                } else if ("com.bookshelf.reshdata".equals(searchGlow)) {
                    // getActivity returns null once the fragment is detached, so the host is told
                    // only when present. The cast expects a MainActivity host.
                    MainActivity mainActivity = (MainActivity) fragment.getActivity();
                    if (mainActivity != null) {
                        mainActivity.setEditMode(false);
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                } else if ("com.bookshelf.reshdata.eidt".equals(searchGlow)) {
                    // Same as the previous action, but it switches edit mode on.
                    MainActivity mainActivity1 = (MainActivity) fragment.getActivity();
                    if (mainActivity1 != null) {
                        mainActivity1.setEditMode(true);
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            } else if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                // The network actions do something only when a network is available. access$7100
                // is skipped once dataChanged is set; then access$6400 and access$5800 with true
                // run, the same pair a pull-to-refresh uses.
                if (!fragment.dataChanged) {
                    BookShelfFragment.access$7100(fragment);
                }
                BookShelfFragment.access$6400(fragment);
                BookShelfFragment.access$5800(fragment, true);
            }
        }
    }
}
