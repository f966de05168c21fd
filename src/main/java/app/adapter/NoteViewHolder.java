/*
 * Caches the views of one note row: author, reward and pay areas, content, icon and open view.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class NoteViewHolder {
    TextView authorText;
    View rewardLayout;
    TextView contentText;
    ImageView iconImage;
    View payButton;
    View payLayout;
    View openView;
}
