/*
 * Caches a filter row's check image and book name views.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FilterItemHolder {
    ImageView checkImage;
    TextView bookName;
}
