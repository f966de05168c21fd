/*
 * Package-private holder for the icons, line and text views of a logistics row split into a top
 * part and a bottom part.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class LogisticsViewHolder
{

	ImageView iconTop;
    View      lineTop;
    TextView  textTop, textAuthor, textTime;
    
    ImageView iconBottom;
    TextView  textDesc, textDate, textName;
    ImageView iconCover;
}
