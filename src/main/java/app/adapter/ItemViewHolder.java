/*
 * Holds the root, cover, author, title and time views of a list row for reuse when the row is
 * recycled.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder
{
    public View      rootView;
    
    public ImageView coverImage;
    
    public TextView  authorText;
    
    public TextView  titleText;
    
    public TextView  timeText;
}
