/*
 * Holds the views of one comment row so the adapter looks them up once when the row is inflated
 * and reuses them when the row is recycled.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 评论适配器的holder.
 */

final class CommentViewHolder
{
    /** 评论人名称. */
    public TextView nameText;
    
    /** 评论时间. */
    public TextView dateText;
    
    /** 评论内容. */
    public TextView contentText;
    
    /** 点赞数. */
    public TextView likeText;
    
    /** 点赞图标. */
    public ImageView likeIcon;
    
    public View rootView;

    public View avatarView;
    
    /** 评论人头像. */
    public ImageView avatarImage;
    
    /** 评论数. */
    public TextView countText;
    
    /** 操作View. */
    public View actionView;
    
    public ImageView moreIcon;
    
    /** 回复 */
    public TextView replyText;    
    
    /**
     * The divider views are package-private, while the other fields are public.
     */
    View dividerLine, dividerTop, dividerBottom;
}
