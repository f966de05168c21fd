/*
 * A single long-press handler shared by several list screens: mode picks which activity type the
 * stored Activity is cast to and what a long press does. The actions are a delete dialog, the
 * comment options dialog, edit mode, a device-delete confirmation, a group delete dialog, or one
 * of two popups. The activity passed in must be the type that the chosen branch casts to, or the
 * first long press throws a ClassCastException. Every branch except edit mode returns true and so
 * consumes the press.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import app.dialog.CommentOptionsDialog;

final class ListLongClickListener implements AdapterView.OnItemLongClickListener {
    final Activity activity;
    /**
     * Values 0 to 5 each select one screen; any other value falls into the default branch, which
     * expects a RequestAttentionActivity.
     */
    public final int mode;

    public ListLongClickListener(final Activity activity,final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView adapterView, final View view, final int position, final long id) {
        switch (mode) {
            // Clicking the inflated delete view runs RequestAttentionRemoveListener, which gets
            // the row position and the dialog.
            default: {
                final RequestAttentionActivity activity = (RequestAttentionActivity)this.activity;
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final View deleteView = LayoutInflater.from(activity).inflate(R.layout.delete_layout, null);
                deleteView.setOnClickListener(new RequestAttentionRemoveListener(this, position, dialog));
                dialog.setContentView(deleteView);
                dialog.show();
                return true;
            }
            case 0: {
                final BooKCommentListActivity booKCommentListActivity = (BooKCommentListActivity)this.activity;
                // Position - 1 is used because the list's first row is a header, so position 1 is
                // comment 0.
                final CommentEntity commentEntity = (CommentEntity)booKCommentListActivity.comments.get(position - 1);
                // The comment options dialog is created on the first long press, kept on the
                // activity and reused; setData refreshes it with the comment id, list position and
                // username each time.
                if (booKCommentListActivity.commentHelper == null) {
                    booKCommentListActivity.commentHelper = new CommentOptionsDialog(booKCommentListActivity);
                }
                booKCommentListActivity.commentHelper.setData(commentEntity.commentId, position, commentEntity.commentUsername, true);
                booKCommentListActivity.commentHelper.show();
                return true;
            }
            case 1: {
                // Returns false, so this long press is not marked as consumed.
                BookShelfForderActivity.showEditMode((BookShelfForderActivity)this.activity);
                return false;
            }
            case 2: {
                final DeviceListActivity deviceListActivity = (DeviceListActivity)this.activity;
                // The dialog is kept on the activity, and the confirm text gets a
                // DeviceDeleteClickListener carrying the row position, while cancel gets a
                // MultiActionClickListener with code 11.
                deviceListActivity.dialog = new Dialog(deviceListActivity, R.style.CustomDialog);
                deviceListActivity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final View confirmView = LayoutInflater.from(deviceListActivity).inflate(R.layout.comfirm_dialog, null);
                ((TextView)confirmView.findViewById(R.id.comfirm_text)).setText(R.string.delete_device);
                ((TextView)confirmView.findViewById(R.id.cancel_text)).setOnClickListener(new MultiActionClickListener(this, 11));
                ((TextView)confirmView.findViewById(R.id.sure_text)).setOnClickListener(new DeviceDeleteClickListener(position, this, 0));
                deviceListActivity.dialog.setContentView(confirmView);
                deviceListActivity.dialog.show();
                return true;
            }
            case 3: {
                final GroupManagerActivity groupManagerActivity = (GroupManagerActivity)this.activity;
                // This branch indexes groups with position unadjusted, so this list has no header row.
                groupManagerActivity.showDeleteDialog((GroupEntity)groupManagerActivity.groups.get(position));
                return true;
            }
            case 4: {
                final MyDownLoadActivity myDownLoadActivity = (MyDownLoadActivity)this.activity;
                // The pressed row's index is stored on the activity before the popup is shown in
                // the middle of the root view.
                myDownLoadActivity.selectedPosition = position;
                myDownLoadActivity.popupWindow.showAtLocation(myDownLoadActivity.rootView, Gravity.CENTER, 0, 0);
                return true;
            }
            case 5: {
                final NotesListActivity notesListActivity = (NotesListActivity)this.activity;
                // The note is read from the row view's tag stored under R.string.foot_tag, not
                // looked up by position; the popup is shown centred with a 30-pixel vertical
                // offset.
                notesListActivity.currentNote = (NotesEntity)view.getTag(R.string.foot_tag);
                notesListActivity.cancelCollectionPopup.showAtLocation(notesListActivity.rootView, Gravity.CENTER, 0, 30);
                return true;
            }
        }
    }
}
