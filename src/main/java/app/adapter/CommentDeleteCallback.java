/*
 * Handles the result of a comment-delete request and updates the list that showed the comment. The
 * mode picks the target. Modes 0 and 1 treat target as a CommentListAdapter, matching its goods
 * and mpId delete helpers. Any other mode treats it as a CommentClickListener2 whose
 * commentAdapter holds the list. When the response passes HttpClient2.isSuccess, the comment
 * leaves the list, the adapter redraws and a broadcast asks listeners to refresh. A failing
 * response or call only shows a toast.
 */
package app.adapter;

import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

final class CommentDeleteCallback implements ResultCallback {

    /**
     * onSuccess casts this according to mode, so a target of the wrong type throws
     * ClassCastException there.
     */
    final Object target;
    final CommentEntity comment;
    public final int mode;

    public CommentDeleteCallback(Object target, CommentEntity commentEntity, int mode) {
        this.mode = mode;
        this.target = target;
        comment = commentEntity;
    }

    @Override
    public final void onCancel() {
        // Only mode 1 reports a cancel; every other mode ignores it.
        switch (mode) {
            case 1:
                ToastUtils.show("cancle");
                return;
        }
    }

    @Override
    public final void onFail(String error) {
        // Every mode shows the error text exactly as given.
        switch (mode) {
            case 0:
                ToastUtils.show(error);
                return;
            case 1:
                ToastUtils.show(error);
                return;
            default:
                ToastUtils.show(error);
                return;
        }
    }

    @Override
    public final void onSuccess(String response) {
        switch (mode) {
            case 0:
                // If isSuccess says no, the list is left as it was and only a failure toast is
                // shown.
                if (HttpClient2.isSuccess(response)) {
                    CommentListAdapter commentListAdapter = (CommentListAdapter) target;
                    // List.remove(Object) drops the first equal element and changes nothing if the
                    // comment is already gone.
                    commentListAdapter.comments.remove(comment);
                    commentListAdapter.notifyDataSetChanged();
                    // A source of 1 skips the refresh broadcast for goods comments, while mode 1
                    // below always sends it.
                    if (commentListAdapter.source != 1) {
                        Intent intent = new Intent("action_refresh_item");
                        intent.putExtra("id", commentListAdapter.mpId);
                        commentListAdapter.context.sendBroadcast(intent);
                        return;
                    }
                    return;
                }
                ToastUtils.show(R.string.del_comment_fail, Toast.LENGTH_SHORT);
                return;
            case 1:
                if (HttpClient2.isSuccess(response)) {
                    CommentListAdapter commentListAdapter = (CommentListAdapter) target;
                    commentListAdapter.comments.remove(comment);
                    commentListAdapter.notifyDataSetChanged();
                    Intent intent = new Intent("action_refresh_item");
                    intent.putExtra("id", commentListAdapter.mpId);
                    commentListAdapter.context.sendBroadcast(intent);
                    return;
                }
                ToastUtils.show(R.string.del_comment_fail, Toast.LENGTH_SHORT);
                return;
            default:
                if (HttpClient2.isSuccess(response)) {
                    CommentClickListener2 commentClickListener2 = (CommentClickListener2) target;
                    commentClickListener2.commentAdapter.comments.remove(comment);
                    Intent deleteIntent = new Intent("delete_coment");
                    CommentAdapter commentAdapter = commentClickListener2.commentAdapter;
                    commentAdapter.context.sendBroadcast(deleteIntent);
                    commentAdapter.notifyDataSetChanged();
                    return;
                }
                ToastUtils.show(R.string.del_comment_fail, Toast.LENGTH_SHORT);
                return;
        }
    }

}
