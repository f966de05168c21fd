/*
 * Caches an icon and three text views of one note list row.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class NoteItemHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;
    TextView date;

}
