/*
 * Holds one ranking row's views (circular avatar, level, level name, activity value, nickname and
 * rank) for RankSearchAdapter's type 0 rows.
 */
package app.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class RankingViewHolder {
    public CircleImageView avatar;
    public TextView level;
    public TextView levelName;
    public TextView activeValue;
    public TextView nickName;
    public TextView rank;
}
