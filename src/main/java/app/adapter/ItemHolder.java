/*
 * Holds a row's name and number text views and its divider.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

final class ItemHolder {
    public TextView nameView;
    public TextView numberView;
    public View lineView;
}
