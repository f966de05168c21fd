package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 笔记列表 item viewholder.
 */

public final class NotesViewHolder
{
    /** 书封面. */
    public ImageView cover;
    
    /** 底层背景. */
    public View      bottomView;

    /** 笔记文字. */
    public TextView  noteSizeText;
    
    /** 书名. */
    public TextView  bookNameText;

}
