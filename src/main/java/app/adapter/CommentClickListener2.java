/*
 * Handles taps on a comment row for CommentAdapter, with the action code fixed at construction.
 * Action 0 builds a JSON body from the adapter's user id and goods id, a "p_version" of "1" and
 * the comment id, then sends it through BookClubApi.requestDeleteBookComment with a
 * CommentDeleteCallback tagged 2 to handle the reply. Any other action starts ContactInfoActivity
 * with the comment author's id as the "userId" extra.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import app.bookclub.BookClubApi;

import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import org.json.JSONException;
import org.json.JSONObject;

final class CommentClickListener2 implements View.OnClickListener {
    public final int action;
    final CommentAdapter commentAdapter;
    final CommentEntity comment;

    public CommentClickListener2(CommentAdapter adapter, CommentEntity entity, int actionType) {
        this.action = actionType;
        this.commentAdapter = adapter;
        this.comment = entity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                CommentAdapter adapter = this.commentAdapter;
                CommentEntity entity = this.comment;
                JSONObject object = new JSONObject();
                // A JSONException is only logged; the request below is still sent with whatever
                // fields were put before it.
                try {
                    object.put("user_id", adapter.userId);
                    object.put("p_version", "1");
                    object.put("goods_id", adapter.goodsId);
                    object.put("comment_id", entity.commentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BookClubApi.requestDeleteBookComment(object, new CommentDeleteCallback(this, entity, 2));
                return;
            // Any action other than 0, including the 1 that CommentAdapter gives the avatar, opens
            // the contact page.
            default:
                Intent intent = new Intent(this.commentAdapter.context, ContactInfoActivity.class);
                intent.putExtra("userId", this.comment.commentUserid);
                this.commentAdapter.context.startActivity(intent);
                return;
        }
    }
}
