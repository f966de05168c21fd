package adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One column of the city picker: mode 1 lists provinces, mode 0 the cities of the chosen province.
 * The selected row is drawn highlighted so the user sees which one is picked.
 */
public final class CityAdapter extends BaseAdapter {
    private final int mode;
    private final Context context;
    private ArrayList names;
    private int selectedPosition;

    public CityAdapter(int mode, Context context, ArrayList names) {
        this.mode = mode;
        this.context = context;
        this.names = names;
        // Only the province column starts with a highlighted row (the first province is shown).
        this.selectedPosition = mode == 1 ? 0 : -1;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /** Shows another province's cities; nothing is selected in the new list. */
    public void setCities(ArrayList cities) {
        this.names = cities;
        this.selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(String.valueOf(names.get(position)));
        boolean selected = position == selectedPosition;
        textView.setBackgroundColor(selected ? Color.WHITE : (mode == 1 ? Color.parseColor("#f2f2f2") : Color.TRANSPARENT));
        textView.setTextColor(selected ? Color.parseColor("#e94f4f") : Color.parseColor("#333333"));
        return textView;
    }
}
