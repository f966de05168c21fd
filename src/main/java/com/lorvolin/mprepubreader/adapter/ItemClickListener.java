/*
 * Turns one click into an action chosen by the int type fixed at construction. target holds the
 * adapter and data holds the row's entity, and each case casts both to the types it expects. Most
 * cases build an Intent on the adapter's context or activity and start a screen, passing an id,
 * owner or media path as an extra. Case 3 toggles a file's selection in a FileChooserAdapter and
 * refreshes its count and list. Cases 7 and 8 hand a BookEntity to a callback the adapter holds.
 * Outside the try blocks of cases 5, 6 and default, a target or data of the wrong type throws
 * ClassCastException at the cast.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.PlayGifImgActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import app.adapter.BookSelectedListener;
import app.settings.AppPrefs;
import app.util.ToastUtils;

/**
 * type is public so code holding the listener can read which branch it takes; target and data are
 * Object because every case casts them differently.
 */
final class ItemClickListener implements View.OnClickListener {
    public final int type;
    final Object target;
    final Object data;

    public ItemClickListener(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        FileChooserAdapter fileChooserAdapter;
        switch (this.type) {
            case 0: {
                // Opens the contact page of the user who made the action update, whose id goes in
                // the "userId" extra.
                ActionCommentAdapter actionAdapter = (ActionCommentAdapter) this.target;
                intent = new Intent(actionAdapter.context, ContactInfoActivity.class);
                intent.putExtra("userId", ((ActionUpdateEntity) this.data).getActorUserId());
                actionAdapter.context.startActivity(intent);
                return;
            }
            case 1: {
                UserInfoEntity userInfo = (UserInfoEntity) this.data;
                String userInfoId = userInfo.userInfoId;
                PraiseListAdapter userAdapter = (PraiseListAdapter) this.target;
                // Compares against the signed-in id from AppPrefs: the user's own entry opens
                // UserInfoActivity with no extra, and anyone else opens ContactInfoActivity with
                // their id. userInfoId must be non-null, since equals is called on it.
                if (userInfoId.equals(AppPrefs.getInstance().getUserId())) {
                    intent = new Intent(userAdapter.context, UserInfoActivity.class);
                } else {
                    intent = new Intent(userAdapter.context, ContactInfoActivity.class);
                    intent.putExtra("userId", userInfo.userInfoId);
                }

                userAdapter.context.startActivity(intent);
                return;
            }
            case 2: {
                BookClubAdapter bookClubAdapter = (BookClubAdapter) this.target;
                intent = new Intent(bookClubAdapter.context, PublishStoreActivity.class);
                // Passes the club's owner in the "cp" extra to the publish store screen.
                intent.putExtra("cp", ((BookClubEntity) this.data).owner);
                bookClubAdapter.context.startActivity(intent);
                return;
            }
            case 3:
                FileInfo fileInfo = (FileInfo) this.data;
                // The FileInfo hidden flag doubles as the selection mark. True means the file is
                // in selectedItems, so clearing the flag and removing the file deselects it.
                if (fileInfo.isHidden()) {
                    fileInfo.setHidden(false);
                    ((FileChooserAdapter) this.target).selectedItems.remove(fileInfo);
                } else {
                    fileChooserAdapter = (FileChooserAdapter) this.target;
                    // The add is allowed while the size is below 100, so up to 100 items can end
                    // up selected.
                    if (fileChooserAdapter.selectedItems.size() < 100) {
                        fileInfo.setHidden(true);
                        fileChooserAdapter.selectedItems.add(fileInfo);
                    } else {
                        // At the cap the click only shows a toast and leaves the flag and the list
                        // unchanged, but the count text and list are still refreshed below.
                        ToastUtils.show(R.string.max_select_book, Toast.LENGTH_SHORT);
                    }
                }

                // Runs after both select and deselect, so the activity's count text matches
                // selectedItems.size() before the list redraws with the new flags.
                fileChooserAdapter = (FileChooserAdapter) this.target;
                fileChooserAdapter.activity.updateCountText(fileChooserAdapter.selectedItems.size());
                fileChooserAdapter.notifyDataSetChanged();
                return;
            case 4: {
                NotesPagerAdapter pagerAdapter = (NotesPagerAdapter) this.target;
                intent = new Intent(pagerAdapter.context, ModelActivity.class);
                intent.putExtra("url_path", ((NotesEntity) this.data).note_media_path);
                // Opens ModelActivity with the note's media path under "url_path"; the "from"
                // extra is always the constant 4.
                intent.putExtra("from", 4);
                pagerAdapter.context.startActivity(intent);
                return;
            }
            case 5:
                // Any exception from the casts or startActivity is caught and printed, so a bad
                // target or a failed launch leaves the click with no effect.
                try {
                    intent = new Intent(((StateListAdapter) this.target).context, PlayGifImgActivity.class);
                    intent.putExtra("url", ((NotesEntity) this.data).note_media_path);
                    ((StateListAdapter) this.target).context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 6:
                try {
                    // Same as case 5, but it launches through the adapter's activity so the fade
                    // transition can be set right after startActivity.
                    intent = new Intent(((NoteListAdapter3) this.target).activity, PlayGifImgActivity.class);
                    intent.putExtra("url", ((NotesEntity) this.data).note_media_path);
                    ((NoteListAdapter3) this.target).activity.startActivity(intent);
                    ((NoteListAdapter3) this.target).activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 7: {
                ReadHistoryAdapter2 bookListAdapter = (ReadHistoryAdapter2) this.target;
                // A missing book callback makes the click do nothing; the listener shares the
                // imageLoader field (see ReadHistoryAdapter2.setImageLoader).
                if (bookListAdapter.imageLoader instanceof BookSelectedListener) {
                    ((BookSelectedListener) bookListAdapter.imageLoader).onBookSelected((BookEntity) this.data);
                }
                return;
            }
            case 8: {
                HorizontalBookAdapter horizontalBookAdapter = (HorizontalBookAdapter) this.target;
                // A null callback makes the click do nothing.
                if (horizontalBookAdapter.callback != null) {
                    horizontalBookAdapter.callback.onBookSelected((BookEntity) this.data);
                }
                return;
            }
            // Every unmatched type, including any added later, assumes a StateListAdapter target
            // and a NotesEntity data.
            default:
                try {
                    intent = new Intent(((StateListAdapter) this.target).context, PlayGifImgActivity.class);
                    intent.putExtra("url", ((NotesEntity) this.data).note_media_path);
                    ((StateListAdapter) this.target).context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
