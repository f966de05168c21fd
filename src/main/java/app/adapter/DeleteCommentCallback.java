/*
 * Handles the server's reply to a comment-deletion request made through a CommentClickListener3,
 * whose adapter field (a CommentAdapter2) owns the items list. A reply that HttpClient2.isSuccess
 * accepts removes the comment from that list and redraws the list. It then broadcasts
 * "action_refresh_item" with the adapter's downloadDoneText as the "id" extra and posts message
 * 103 to the adapter's handler; action 0 does this only when itemHeight is 1, any other action
 * always does. A rejected reply shows the del_comment_fail toast, onFail shows the error text, and
 * onCancel shows a toast only for non-zero actions.
 */
package app.adapter;

import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

final class DeleteCommentCallback implements ResultCallback {
    public final int action;
    final CommentEntity comment;
    final CommentClickListener3 owner;

    public DeleteCommentCallback(CommentClickListener3 owner, CommentEntity entity, int actionType) {
        this.action = actionType;
        this.owner = owner;
        this.comment = entity;
    }

    @Override
    public final void onSuccess(String result) {
        CommentEntity entity;
        CommentClickListener3 holder;
        CommentAdapter2 adapter;
        switch (this.action) {
            case 0:
                entity = this.comment;
                holder = this.owner;
                if (HttpClient2.isSuccess(result)) {
                    // List.remove(Object) drops the first element equal to the comment; if none
                    // matches, the list is unchanged but is still redrawn.
                    holder.adapter.items.remove(entity);
                    adapter = holder.adapter;
                    adapter.notifyDataSetChanged();
                    if (adapter.itemHeight == 1) {
                        Intent intent = new Intent("action_refresh_item");
                        intent.putExtra("id", adapter.downloadDoneText);
                        adapter.context.sendBroadcast(intent);
                        ((android.os.Handler) adapter.handler).sendEmptyMessage(103);
                        return;
                    }
                    return;
                }
                ToastUtils.show(R.string.del_comment_fail, Toast.LENGTH_SHORT);
                return;
            default:
                entity = this.comment;
                holder = this.owner;
                if (HttpClient2.isSuccess(result)) {
                    holder.adapter.items.remove(entity);
                    adapter = holder.adapter;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent("action_refresh_item");
                    intent.putExtra("id", adapter.downloadDoneText);
                    adapter.context.sendBroadcast(intent);
                    ((android.os.Handler) adapter.handler).sendEmptyMessage(103);
                    return;
                }
                ToastUtils.show(R.string.del_comment_fail, Toast.LENGTH_SHORT);
                return;
        }
    }

    @Override
    public final void onFail(String errorMessage) {
        switch (this.action) {
            case 0:
                ToastUtils.show(errorMessage);
                return;
            default:
                ToastUtils.show(errorMessage);
                return;
        }
    }

    @Override
    public final void onCancel() {
        switch (this.action) {
            case 0:
                return;
            default:
                ToastUtils.show("取消");
                return;
        }
    }
}
