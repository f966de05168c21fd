/*
 * Shows CommentEntity records as comment rows, reusing each inflated row through a
 * CommentViewHolder3 kept as its tag. The constructor captures the goods id, a night-mode flag and
 * the current user id from AppPrefs, and fixes an avatar size from the shorter screen side.
 * getView fills names, time and text, shows the delete button only on comments whose author id
 * equals that user id, and attaches two CommentClickListener2 instances. These read context,
 * userId and goodsId straight from this adapter: action 0 sends a delete request for the comment,
 * action 1 opens the author's contact page.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import java.util.List;

import app.audio.StringUtils2;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

public final class CommentAdapter extends BaseAdapter {
    private int avatarSize;
    /**
     * Left package-visible, like goodsId and userId, because CommentClickListener2 reads them when
     * building the delete request and the contact-page intent.
     */
    Context context;
    String goodsId;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private boolean nightMode;
    /**
     * Kept by reference; getCount and getView read it on every call, so it must be non-null.
     */
    List comments;
    String userId;

    public CommentAdapter(Activity activity, List comments, String goodsId, boolean nightMode) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
        this.comments = comments;
        this.goodsId = goodsId;
        this.nightMode = nightMode;
        this.imageLoader = new ImageLoader(activity, 0, 0);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        AppPrefs.getInstance().getClass();
        // Read once at construction; a later change of signed-in user is not seen by this adapter.
        this.userId = AppPrefs.getUserId();
        int dimension = this.context.getResources().getDimensionPixelSize(R.dimen.icon_width);
        this.imageLoader.setImageSize(dimension, dimension);
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        // Uses the shorter screen side so avatars keep one size in both orientations, e.g. 1080 x
        // 1920 gives 1080 / 15 = 72 px square.
        if (screenWidth >= screenHeight) {
            screenWidth = screenHeight;
        }

        this.avatarSize = screenWidth / 15;
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder3 holder;

        View view = convertView;
        CommentEntity entity = (CommentEntity) this.comments.get(position);
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.comment_list_item_pdf, null);
            holder = new CommentViewHolder3();
            holder.itemLayout = view.findViewById(R.id.rl_comment_item);
            holder.underline = view.findViewById(R.id.v_book_comment_under_line);
            holder.avatar = view.findViewById(R.id.iv_book_comment_user_pic);

            // The avatar's square size is set in code because the row is inflated with a null
            // parent.
            RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(this.avatarSize, this.avatarSize);
            holder.avatar.setLayoutParams(avatarLayoutParams);

            holder.userName = view.findViewById(R.id.tv_book_comment_username);
            holder.replyName = view.findViewById(R.id.tv_book_comment_replay_name);
            holder.publishTime = view.findViewById(R.id.tv_book_comment_publish_time);
            holder.content = view.findViewById(R.id.tv_book_comment_content);
            holder.deleteButton = view.findViewById(R.id.iv_book_comment_delete);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder3) view.getTag();
        }
        // No branch restores day colours, but nightMode is fixed for the adapter's life, so every
        // row, recycled or new, gets the same colours.
        if (this.nightMode) {
            holder.itemLayout.setBackgroundColor(Color.BLACK);
            holder.userName.setTextColor(Color.rgb(63, 112, 158));
            holder.replyName.setTextColor(Color.rgb(136, 136, 136));
            holder.publishTime.setTextColor(Color.rgb(85, 85, 85));
            holder.content.setTextColor(Color.rgb(136, 136, 136));
            DisplayUtils.applyBackground(R.drawable.book_comment_delete_icon_night, holder.deleteButton);
            holder.underline.setBackgroundColor(Color.rgb(47, 47, 51));
        }
        holder.userName.setText(entity.commentUsername);
        // A non-empty reply id marks a reply; the target's name is shown behind an "@". INVISIBLE
        // keeps the name's space in the layout for other comments.
        if (!StringUtils2.isEmpty(entity.commentReplyid)) {
            holder.replyName.setVisibility(View.VISIBLE);
            CommonUtils.appendAndShow(new StringBuilder("@"), entity.commentReplyname, holder.replyName);
        } else {
            holder.replyName.setVisibility(View.INVISIBLE);
        }
        holder.publishTime.setText(entity.commentTime);
        holder.content.setText(entity.commentContent);
        // Only the comment's author sees its delete button.
        if (this.userId.equals(entity.commentUserid)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Listeners are rebuilt on each bind so they act on this position's entity, not on the one
        // the recycled row showed before.
        holder.deleteButton.setOnClickListener(new CommentClickListener2(this, entity, 0));
        holder.avatar.setOnClickListener(new CommentClickListener2(this, entity, 1));
        // Reset to the default first so a recycled row does not show the previous author's avatar
        // while the new one loads.
        holder.avatar.setImageResource(R.drawable.default_people_img);
        this.imageLoader.displayImage(entity.commentUserimage, holder.avatar, null);
        return view;
    }
}
