/*
 * Handles taps on the collection screen's lists, with one class serving two lists and the
 * constructor's mode choosing the branch. Mode 0 reads a CollectionFormFriend from the tapped
 * row's note_tag and either shows a toast or starts ReaderActivity with the book built by
 * CollectionActivity.friendToBook. Any other mode reads a BookClubEntity from collection_tag and
 * passes it to CollectionActivity.openBook unless the book is flagged as taken off. Both branches
 * rely on the adapter having set the matching tag on every row view.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

import viewutil.DisplayUtils;

final class CollectionItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Fixed at construction: 0 selects the branch for rows tagged with R.string.note_tag, and
     * every other value selects the branch for rows tagged with R.string.collection_tag.
     */
    public final int mode;
    final CollectionActivity activity;

    public CollectionItemClickListener(CollectionActivity activity,
                                       int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        switch (mode) {
            case 0:
                CollectionFormFriend collectionFormFriend = (CollectionFormFriend) v.getTag(R.string.note_tag);
                // Only a flag of exactly "0" lets the note open; null or any other value shows the
                // taken-off toast.
                if (!"0".equals(collectionFormFriend.book_takeoff_flag)) {
                    this.activity.showToast(R.string.book_offlag);
                } else {
                    String content = collectionFormFriend.note_content;
                    // A note whose text contains the localized delete_audio_notes string counts as
                    // deleted and is not opened; a null content skips this check.
                    if (content != null && content.contains(this.activity.getResources().getString(R.string.delete_audio_notes))) {
                        this.activity.showToast(R.string.delete_noteed);
                    } else {
                        Intent mIntent = new Intent(this.activity, ReaderActivity.class);
                        mIntent.putExtra("mBookEntity", CollectionActivity.friendToBook(this.activity, collectionFormFriend));
                        mIntent.putExtra("fromType", 4);
                        CollectionActivity.friendToBook(this.activity, collectionFormFriend);
                        // When DisplayUtils.canOpenReader() is false the reader is not started,
                        // and a WifiDownloadDialog is shown instead.
                        if (DisplayUtils.canOpenReader()) {
                            this.activity.startActivity(mIntent);
                        } else {
                            final WifiDownloadDialog mWifiDownloadDialog = new WifiDownloadDialog(this.activity);
                            mWifiDownloadDialog.show();
                        }
                    }
                }
                break;
            default:
                BookClubEntity entity = (BookClubEntity) v.getTag(R.string.collection_tag);
                // The readable flag is checked before takeOffFlag, so offGoodReadable "1" opens
                // the book even when takeOffFlag is also "1".
                if (!TextUtils.isEmpty(entity.book.offGoodReadable) && "1".equals(entity.book.offGoodReadable)) {
                    CollectionActivity.openBook(this.activity, entity);
                } else {
                    // Only a takeOffFlag of exactly "1" blocks opening; null or any other value
                    // falls through to openBook.
                    if ("1".equals(entity.book.takeOffFlag)) {
                        this.activity.showToast(R.string.book_offlag);
                    } else {
                        CollectionActivity.openBook(this.activity, entity);
                    }
                }
                break;
        }
    }
}
