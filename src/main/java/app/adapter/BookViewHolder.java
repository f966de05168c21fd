/*
 * Caches a book row's five views so BookAdapter skips repeated findViewById lookups.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BookViewHolder {
    ImageView bookImage;
    TextView bookName;
    TextView description;
    ImageView paperbookIcon;
    TextView author;

    BookViewHolder() {
    }
}
