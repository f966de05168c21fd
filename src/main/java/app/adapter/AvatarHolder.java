/*
 * Holds a row's circular avatar image and two text views for reuse.
 */
package app.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class AvatarHolder {
    public CircleImageView avatar;
    public TextView nameText;
    public TextView detailText;
}
