/*
 * Caches a book row's cover, type badge, name and author views for recycling.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BookHolder {
    public ImageView cover;
    public ImageView typeBadge;
    public TextView bookName;
    public TextView bookAuthor;
}
