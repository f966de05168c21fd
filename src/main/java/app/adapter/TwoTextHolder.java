/*
 * Holds two TextViews, left and right, for a reused list row.
 */
package app.adapter;

import android.widget.TextView;

final class TwoTextHolder {
    public TextView left;
    public TextView right;
}
