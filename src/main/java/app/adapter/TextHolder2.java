/*
 * Caches a single text view of a list row for reuse.
 */
package app.adapter;

import android.widget.TextView;

public final class TextHolder2 {
	public TextView text;
}
