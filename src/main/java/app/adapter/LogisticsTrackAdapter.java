/*
 * Adapts a list of Traces shipment steps to a list view and can collapse it to the first three
 * rows. While expanded is false, getCount caps the rows at three. getView draws position 0 with
 * the current-position icon and no top line. When the list is collapsed and has more than three
 * traces, the third row gets a dashed bottom line instead of the solid one. A call to setExpanded
 * changes what getCount returns, but the list view picks up the new count only after the adapter
 * is notified of a data change.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.Traces;

import java.util.ArrayList;

/**
 * 物流轨迹适配器.
 */

public final class LogisticsTrackAdapter extends BaseAdapter
{
    private Context        context;

    /**
     * This is a raw list, and getView casts each element to Traces; a null list makes getCount
     * report zero rows.
     */
    private ArrayList      traces;
    /**
     * This starts false, so a new adapter begins collapsed.
     */
    private boolean expanded;

    public LogisticsTrackAdapter(Context context, ArrayList traces)
    {

        this.context = context;
        this.traces = traces;
    }
    
    public final boolean isExpanded()
    {
        return expanded;
    }

    public final void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    @Override
    public final int getCount()
    {
        // Example: 5 traces give 3 rows when collapsed and 5 when expanded; 2 traces give 2 rows
        // either way; null gives 0.
        if (traces != null)
        {
            if (expanded)
            {
                return traces.size();
            }
            else if (traces.size() < 3)
            {
                return traces.size();
            }
            else
            {
                return 3;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position)
    {
        return traces.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // NoteViewHolder is reused here with its fields mapped onto the track layout: authorText
        // holds the description, contentText the time, payLayout the top line, payButton the solid
        // bottom line and openView the dashed bottom line.
        NoteViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new NoteViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.logistics_track_item, parent, false);
            viewHolder.authorText = (TextView) convertView.findViewById(R.id.track_text);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.track_time);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_expres_spot);
            viewHolder.rewardLayout = convertView.findViewById(R.id.line);
            viewHolder.payLayout = convertView.findViewById(R.id.view_top_line);
            viewHolder.payButton = convertView.findViewById(R.id.view_bottom_line);
            viewHolder.openView = convertView.findViewById(R.id.view_bottom_dash_line);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (NoteViewHolder) convertView.getTag();
        }

        viewHolder.contentText.setText(((Traces) traces.get(position)).time);
        viewHolder.authorText.setText(((Traces) traces.get(position)).desc);
        // Both branches set the text color, the icon and the top-line visibility, because a
        // recycled view may still carry the other branch's settings.
        if (position == 0)
        {
            viewHolder.authorText.setTextColor(Color.parseColor("#333434"));
            viewHolder.iconImage.setBackgroundResource(R.drawable.logistics_current_position);
            viewHolder.payLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.authorText.setTextColor(Color.parseColor("#a8a8a8"));
            viewHolder.iconImage.setBackgroundResource(R.drawable.logistics_track);
            viewHolder.payLayout.setVisibility(View.VISIBLE);
        }

        // The dashed line on position 2 marks that more rows are hidden. With 4 traces collapsed,
        // row 2 is the last row shown and gets the dashed line. With 3 or fewer traces, or when
        // expanded, every row keeps the solid line.
        if (!expanded && traces.size() > 3)
        {
            if (position == 2)
            {
                viewHolder.openView.setVisibility(View.VISIBLE);
                viewHolder.payButton.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.openView.setVisibility(View.GONE);
                viewHolder.payButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            viewHolder.openView.setVisibility(View.GONE);
            viewHolder.payButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
