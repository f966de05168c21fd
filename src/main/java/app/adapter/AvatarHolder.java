package app.adapter;

import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * View holder for an avatar row with a name and a detail line.
 */
final class AvatarHolder {
    public CicleIconImageView avatar;
    public TextView nameText;
    public TextView detailText;
}
