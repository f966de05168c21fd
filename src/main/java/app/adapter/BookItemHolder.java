/*
 * Holds one row's views (container, cover, badge, action icon, progress bar, title and subtitle)
 * in public fields for the code that fills them.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class BookItemHolder {
    public ImageView actionIcon;
    public ImageView badge;
    public ImageView cover;
    public RelativeLayout container;
    public ProgressBar progressBar;
    public TextView subtitle;
    public TextView title;
}
