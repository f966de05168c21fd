/*
 * Holds the three text views of a search result row for reuse by SearchResultAdapter2.
 */
package app.adapter;

import android.widget.TextView;

final class SearchResultViewHolder {
    public TextView chapterNameView;
    public TextView contentView;
    public TextView percentView;
}
