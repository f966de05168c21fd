/*
 * Holds one comment row's views (layout, avatar, names, time, text, delete button and divider) so
 * CommentAdapter can rebind a recycled row without new lookups.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CommentViewHolder3 {
    ImageView avatar;
    TextView content;
    TextView deleteButton;
    RelativeLayout itemLayout;
    TextView publishTime;
    TextView replyName;
    View underline;
    TextView userName;

    CommentViewHolder3() {
    }
}
