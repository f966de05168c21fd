package app.adapter;

import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * Holder for a row of the activity ranking list.
 */
final class RankingViewHolder {
    public CicleIconImageView avatar;
    public TextView level;
    public TextView levelName;
    public TextView activeValue;
    public TextView nickName;
    public TextView rank;
}
