/*
 * Holds a single title TextView for a reused list row.
 */
package app.adapter;

import android.widget.TextView;

final class TextHolder {
    public TextView titleText;
}
