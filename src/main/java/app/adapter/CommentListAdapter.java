/*
 * Shows a list of comments, each with avatar, author, optional reply target, time and content,
 * with a delete link visible only on the current user's own comments. A full-screen popup is built
 * once in the constructor and returned by getPopupWindow. Each of its views gets a
 * PopupClickListener holding this adapter. The two static helpers send goods or mpId delete
 * requests. Their CommentDeleteCallback reads comments, mpId, source and context directly, so
 * those fields must stay package-visible. On success the callback removes the comment from
 * comments and redraws this adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.AppPrefs;
import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentListAdapter extends BaseAdapter {
    /**
     * Raw list of CommentEntity that getView and CommentDeleteCallback cast. It is the caller's
     * ArrayList itself, so a successful delete also shrinks the caller's list.
     */
    List comments;
    Context context;
    CommentEntity selectedComment;
    String mpId;
    PopupWindow popup;
    int type;
    /**
     * When 1, a successful goods-comment delete sends no refresh broadcast.
     */
    int source;
    /**
     * Read once in the constructor and compared with each comment's commentUserid in getView.
     */
    String userId;
    private ImageLoader avatarLoader;
    /**
     * Holds whichever row view getView bound most recently.
     */
    View rowView;
    private String goodsId;
    private LayoutInflater inflater;
    private View popupView;

    public CommentListAdapter(Context context, ArrayList<CommentEntity> comments, String mpId, String goodsId, int type, int source) {
        inflater = (LayoutInflater) MPREpubReader.getInstance().getSystemService("layout_inflater");
        this.context = context;
        this.comments = comments;
        this.goodsId = goodsId;
        this.mpId = mpId;
        this.type = type;
        this.source = source;
        // Avatars are requested at icon_width square, with default_people_img set as the default
        // image.
        avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        userId = AppPrefs.getInstance().getUserId();
        int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        avatarLoader.setImageSize(iconWidth, iconWidth);
        popupView = inflater.inflate(R.layout.del_comment_window, null);
        // The popup fills the screen. Its listeners receive modes 0 to 3 so
        // one listener class can handle all four popup targets.
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setAnimationStyle(R.style.popupAnimations);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popupView.findViewById(R.id.parentview).setOnClickListener(new PopupClickListener(this, 0));
        popupView.findViewById(R.id.cancl_collection).setOnClickListener(new PopupClickListener(this, 1));
        TextView textView = (TextView) popupView.findViewById(com.mcs.library.R.id.text);
        textView.setText(R.string.ask_del_self_comment);
        textView.setOnClickListener(new PopupClickListener(this, 2));
        popupView.findViewById(R.id.delete_collection).setOnClickListener(new PopupClickListener(this, 3));
    }

    /**
     * The request is sent even if a put fails, because a JSONException is only printed, so the
     * body may lack keys. The callback gets mode 0: on success it drops the comment and broadcasts
     * unless source is 1.
     */
    static void deleteGoodsComment(CommentListAdapter commentListAdapter, CommentEntity commentEntity) {
        commentListAdapter.getClass();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", commentListAdapter.userId);
            jSONObject.put("p_version", "1");
            jSONObject.put("goods_id", commentListAdapter.goodsId);
            jSONObject.put("comment_id", commentEntity.commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestDeleteBookComment(jSONObject, new CommentDeleteCallback(commentListAdapter, commentEntity, 0));
    }

    /**
     * Same as the goods delete, but keyed by mp_id and sent through requestDeleteShareComment.
     * Callback mode 1 always broadcasts the refresh on success.
     */
    static void deleteMpComment(CommentListAdapter commentListAdapter, CommentEntity commentEntity) {
        commentListAdapter.getClass();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", commentListAdapter.userId);
            jSONObject.put("p_version", "1");
            jSONObject.put("mp_id", commentListAdapter.mpId);
            jSONObject.put("comment_id", commentEntity.commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestDeleteShareComment(jSONObject, new CommentDeleteCallback(commentListAdapter, commentEntity, 1));
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids shift after a comment is removed.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder2 holder;
        CommentEntity commentEntity = (CommentEntity) comments.get(i);
        // A null view means a new row: it is inflated, the avatar sized and the views cached in
        // the tag. Otherwise the recycled row's holder is reused.
        if (view == null) {

            CommentViewHolder2 newHolder = new CommentViewHolder2();
            View inflate = inflater.inflate(R.layout.comments_list_layout, null);
            newHolder.avatar = (ImageView) inflate.findViewById(R.id.comment_user_pic);
            // The avatar is an eighth of the width left after 270 px. A 1080 px wide screen gives
            // (1080 - 270) / 8 = 101 px square, with a 20 px right margin.
            int avatarSize = (DisplayUtils.getScreenWidth(context) - 270) / 8;
            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            layoutParams.setMargins(0, 0, 20, 0);
            newHolder.avatar.setLayoutParams(layoutParams);
            newHolder.usernameText = (TextView) inflate.findViewById(R.id.comment_username);
            newHolder.replyUsernameText = (TextView) inflate.findViewById(R.id.replay_username);
            newHolder.contentText = (TextView) inflate.findViewById(R.id.comment_item_txt);
            newHolder.timeText = (TextView) inflate.findViewById(R.id.comment_time);
            newHolder.deleteText = (TextView) inflate.findViewById(R.id.comment_del_txt);
            inflate.setTag(newHolder);
            holder = newHolder;
            view = inflate;
        } else {
            holder = (CommentViewHolder2) view.getTag();
        }
        rowView = view;
        holder.usernameText.setText(commentEntity.commentUsername);
        if (!StringUtils2.isEmpty(commentEntity.commentReplyid)) {
            holder.replyUsernameText.setVisibility(View.VISIBLE);
            TextView textView = holder.replyUsernameText;
            StringBuilder sb = new StringBuilder("@");
            CommonUtils.appendAndShow(sb, commentEntity.commentReplyname, textView);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not there is
            // a reply.
            holder.replyUsernameText.setVisibility(View.INVISIBLE);
        }
        // Forces the time visible on every bind, whatever state a recycled row was left in.
        if (holder.timeText.getVisibility() != View.VISIBLE) {
            holder.timeText.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(commentEntity.commentTime);
        holder.contentText.setText(commentEntity.commentContent);
        // Text and visibility are set on every bind because a recycled row may have shown someone
        // else's comment.
        holder.deleteText.setText(context.getString(R.string.delete));
        // only the author of a comment may delete it
        if (userId.equals(commentEntity.commentUserid)) {
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.GONE);
        }
        // Fresh listeners on each bind point at this row's comment rather than the one a recycled
        // view showed before. Mode 0 is the delete link, mode 1 the avatar.
        holder.deleteText.setOnClickListener(new CommentClickListener(this, commentEntity, 0));
        holder.avatar.setOnClickListener(new CommentClickListener(this, commentEntity, 1));
        // Reset to the default before displayImage is asked for the new picture, so a recycled row
        // does not keep the previous author's avatar.
        holder.avatar.setImageResource(R.drawable.default_people_img);
        avatarLoader.displayImage(DisplayUtils.getImageUrl(commentEntity.commentUserimage), holder.avatar, null);
        return view;
    }

    /**
     * Returns the popup built in the constructor, the same instance on every call.
     */
    public final PopupWindow getPopupWindow() {
        return this.popup;
    }

}
