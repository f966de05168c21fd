/*
 * Handles a tap on a shelf grid item, reading the entry from the view's tag under
 * R.string.foot_tag. Folder rows (view_type "2") open both in and out of edit mode. Other items
 * are ignored in edit mode and otherwise opened with openBook or refused with a toast.
 */
package com.lorvolin.mprepubreader.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

final class BookShelfFragmentClosure9 implements android.widget.AdapterView.OnItemClickListener {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure9(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        ReadHistoryEntity readHistoryEntity = (ReadHistoryEntity) view.getTag(R.string.foot_tag);
        if (BookShelfFragment.editMode) {
            if ("2".equals(readHistoryEntity.view_type)) {
                // lastPosition records which shelf row the opened folder came from; the
                // createfolder broadcast later uses it to take a book out of that folder.
                fragment.lastPosition = position;
                BookShelfFragment.access$5300(fragment, readHistoryEntity.mFolder,
                        readHistoryEntity.floderName, readHistoryEntity.folderId);
                return;
            }
            return;
        }
        if ("2".equals(readHistoryEntity.view_type)) {
            fragment.lastPosition = position;
            BookShelfFragment.access$5300(fragment, readHistoryEntity.mFolder,
                    readHistoryEntity.floderName, readHistoryEntity.folderId);
            return;
        }
        // Despite its name, view_type here holds isLocal, and that value is passed to openBook.
        String view_type = readHistoryEntity.isLocal;
        // The toast shows only when isLocal is not "0", reserve2 is set and is not "1", and
        // takeOffFlag is "1". For example, isLocal "1", reserve2 "0" and takeOffFlag "1" give
        // book_downs, while reserve2 "1" opens the book.
        if ("0".equals(view_type)
                || TextUtils.isEmpty(readHistoryEntity.reserve2)
                ||
                "1".equals(readHistoryEntity.reserve2)

                || TextUtils.isEmpty(readHistoryEntity.takeOffFlag)
                ||
                !"1".equals(readHistoryEntity.takeOffFlag)) {
            fragment.openBook(readHistoryEntity, view_type);
        } else {
            fragment.showToastResource(R.string.book_downs);
        }
    }

}
