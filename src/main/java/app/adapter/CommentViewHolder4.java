/*
 * Caches the six views of a comment row so CommentAdapter2 can rebind recycled rows without
 * repeated findViewById calls.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder4 {
    ImageView  avatarView;
    TextView  contentView;
    TextView  deleteView;
    TextView replyUsernameView;
    TextView timeView;
    TextView usernameView;
}
