/*
 * Caches one comment row's views so CommentListAdapter.getView can rebind a recycled row without
 * finding them again.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder2 {
    ImageView avatar;
    TextView deleteText;
    TextView contentText;
    TextView usernameText;
    TextView timeText;
    TextView replyUsernameText;
}
