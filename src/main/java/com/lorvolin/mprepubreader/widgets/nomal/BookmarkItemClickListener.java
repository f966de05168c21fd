/*
 * Item-click handler for BookmarkPopup lists. For any type other than 0, it reads the clicked
 * row's tag stored under R.string.make_tag, turns it into an index, broadcasts it so the reader
 * goes to that bookmark, and then closes the popup.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;


final class BookmarkItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final int type;
    final BookmarkPopup owner;

    public BookmarkItemClickListener(BookmarkPopup bookmarkPopup, int type) {
        this.type = type;
        owner = bookmarkPopup;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int type = this.type;
        BookmarkPopup bookmarkPopup = owner;
        switch (type) {
            case 0:
                new Intent("READER_BROADCASET_ACTION_GOTO_BOOKMARK");
                // Header views shift the adapter position by one
                if (bookmarkPopup.catalogList.getHeaderViewsCount() > 0) {
                    android.support.mdroid.cache.CacheDirectoryUtils.checkIsNull(bookmarkPopup.bookMarks.get(position - 1));
                    throw null;
                }
                android.support.mdroid.cache.CacheDirectoryUtils.checkIsNull(bookmarkPopup.bookMarks.get(position));
                throw null;
            default:
                // The intent is created once and kept on the popup. Each later click reuses it and
                // overwrites its bookMark extra, so no earlier value is left behind.
                Intent intent = bookmarkPopup.gotoBookmarkIntent;
                if (intent == null) {
                    bookmarkPopup.gotoBookmarkIntent = new Intent("READER_BROADCASET_ACTION_GOTO_BOOKMARK");
                }
                // The tag must be a decimal string, and one less than its value is sent, so a tag
                // of "3" sends bookMark 2. A missing or non-numeric tag throws
                // NumberFormatException.
                bookmarkPopup.gotoBookmarkIntent.putExtra("bookMark", Integer.valueOf((String) view.getTag(R.string.make_tag)).intValue() - 1);
                bookmarkPopup.activity.sendBroadcast(bookmarkPopup.gotoBookmarkIntent);
                bookmarkPopup.dismiss();
                break;
        }
    }
}
