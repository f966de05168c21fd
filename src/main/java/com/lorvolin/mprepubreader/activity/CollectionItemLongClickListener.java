/*
 * Long-press handler for CollectionActivity lists. Action 0 handles BookClubEntity items and any
 * other action handles CollectionFormFriend items. Both read the item from the view's tag and copy
 * its id and a collection type into the activity. Action 0 sets ownerRequesting to false and the
 * other action sets it to true. Both open the centred popup only when the id is non-empty, so the
 * popup can act on those fields.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;

final class CollectionItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int action;
    final CollectionActivity activity;

    public CollectionItemLongClickListener(CollectionActivity collectionActivity, int i) {
        this.action = i;
        this.activity = collectionActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.action) {
            case 0:
                this.activity.selectedBookClub = (BookClubEntity) view.getTag(R.string.collection_tag);
                this.activity.sourceId = this.activity.selectedBookClub.mpId;
                // contentType is copied unchanged here, while the other branch remaps it.
                this.activity.collectionType = String.valueOf(this.activity.selectedBookClub.contentType);
                if (this.activity.ownerRequesting) {
                    this.activity.ownerRequesting = false;
                }
                if (!TextUtils.isEmpty(this.activity.sourceId)) {
                    this.activity.popupWindow.showAtLocation(this.activity.collectionView, Gravity.CENTER, 0, 30);
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            default:
                CollectionFormFriend collectionFormFriend = (CollectionFormFriend) view.getTag(R.string.note_tag);
                String contentType = collectionFormFriend.content_type;
                // Friend content types map to collection types: "3" or "4" give "1", "1" gives
                // "2", "2" gives "3". Any other value leaves the previous collectionType in place,
                // so it may still hold the type of the last item pressed.
                if ("3".equals(contentType) || "4".equals(contentType)) {
                    this.activity.collectionType = "1";
                } else if ("1".equals(contentType)) {
                    this.activity.collectionType = "2";
                } else if ("2".equals(contentType)) {
                    this.activity.collectionType = "3";
                }
                this.activity.sourceId = collectionFormFriend.friendContentId;
                if (!TextUtils.isEmpty(this.activity.sourceId)) {
                    this.activity.popupWindow.showAtLocation(this.activity.collectionView, Gravity.CENTER, 0, 30);
                }
                if (!this.activity.ownerRequesting) {
                    this.activity.ownerRequesting = true;
                }
                return true;
        }
    }
}
