/*
 * Handles the two tappable parts of a comment row built by CommentAdapter2: action 0 sends a
 * delete request for the comment, and any other action opens the commenter's profile screen.
 * Adapter fields are read at click time, so the adapter's stored user id, itemWidth and id strings
 * decide which request is built.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import org.json.JSONException;
import org.json.JSONObject;

final class CommentClickListener3 implements View.OnClickListener {
    final CommentAdapter2 adapter;
    final CommentEntity entity;

    /**
     * adapter supplies the context and the request ids, and entity is the comment bound to the row
     * when the listener was created.
     */
    public CommentClickListener3(CommentAdapter2 adapter, CommentEntity entity, int action) {
        this.action = action;
        this.adapter = adapter;
        this.entity = entity;
    }

    // 0 = delete the comment, otherwise open the commenter's profile
    public final int action;

    @Override
    public final void onClick(View v) {

        final CommentAdapter2 adapter = this.adapter;
        final CommentEntity entity = this.entity;

        switch (this.action) {
            case 0: {
                // A non-zero adapter itemWidth selects the share-comment delete, with mp_id taken
                // from downloadDoneText and callback flag 1. Zero selects the book-comment delete,
                // with goods_id taken from downloadingText and flag 0. Both send the adapter's
                // stored user id as user_id.
                if (adapter.itemWidth != 0) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", adapter.sizeFormat);
                        params.put("p_version", "1");
                        params.put("mp_id", adapter.downloadDoneText);
                        params.put("comment_id", entity.commentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BookClubApi.requestDeleteShareComment(params, new DeleteCommentCallback(this, entity, 1));
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", adapter.sizeFormat);
                        params.put("p_version", "1");
                        params.put("goods_id", adapter.downloadingText);
                        params.put("comment_id", entity.commentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BookClubApi.requestDeleteBookComment(params, new DeleteCommentCallback(this, entity, 0));
                }
            }
            break;
            default: {
                // Tapping an editor's comment opens nothing, and a null user type counts as a
                // regular user.
                String commentUsertype = entity.commentUsertype;
                if(commentUsertype == null || !commentUsertype.equals("editor")) {
                    Intent intent = new Intent(adapter.context, ContactInfoActivity.class);
                    intent.putExtra("userId", entity.commentUserid);
                    String commentUserid = entity.commentUserid;
                    Context context = adapter.context;
                    AppPrefs.getInstance().getClass();
                    // comefrom is 1 when the commenter is the signed-in user and 2 otherwise.
                    if (commentUserid.equals(AppPrefs.getUserId())) {
                        intent.putExtra("comefrom", 1);
                    } else {
                        intent.putExtra("comefrom", 2);
                    }
                    adapter.context.startActivity(intent);
                }
            }
        }
    }
}
