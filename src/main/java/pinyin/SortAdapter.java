/*
 * Feeds a ListView from a list of SortModel rows that must already be sorted by sort key. The
 * header logic treats each key as one contiguous run and shows the header only on that run's first
 * row. Rows are recycled: a row is built once, with the header TextView at child 0 and the name at
 * child 1, and then only refilled.
 */
package pinyin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;

import java.util.ArrayList;

/**
 * Country list sorted by initial: each row shows the name, and the first row of an initial also
 * shows that letter as a header. Rows are built in code (there is no row layout).
 */
public final class SortAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList list;

    public SortAdapter(Context context, ArrayList list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row whose initial is the given letter, or -1. */
    public int getPositionForSection(char section) {
        // The section should be upper case, because only the key's first character is upper-cased
        // before comparing.
        for (int i = 0; i < list.size(); i++) {
            String key = ((SortModel) list.get(i)).getSortKey();
            if (key != null && key.length() > 0 && Character.toUpperCase(key.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // A recycled row already has both children, so this block runs only for new rows.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Converts 12 dp to pixels. At density 2 this is 24 px, and the header's vertical
            // padding is a third of that, 8 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView letter = new TextView(context);
            letter.setBackgroundColor(Color.parseColor("#eeeeee"));
            letter.setPadding(padding, padding / 3, padding, padding / 3);
            TextView name = new TextView(context);
            name.setTextSize(16);
            name.setPadding(padding, padding, padding, padding);
            row.addView(letter);
            row.addView(name);
        }
        SortModel model = (SortModel) list.get(position);
        TextView letter = (TextView) row.getChildAt(0);
        String key = model.getSortKey();
        // The header shows the whole sort key, not only its first letter.
        letter.setText(key);
        // Row 0 always gets a header, so the position - 1 lookup never runs there. A null key also
        // shows a header.
        boolean first = position == 0 || key == null || !key.equals(((SortModel) list.get(position - 1)).getSortKey());
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(1)).setText(model.name);
        return row;
    }
}
