package app.adapter;

import android.widget.TextView;

/**
 * 文本组件的Holder
 */

final class TextViewHolder
{
    /** 文字提示. */
    public TextView label;
}
