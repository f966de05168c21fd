/*
 * Holds the title and checkbox of a group row, so SelectableListAdapter can reuse them when a view
 * is recycled.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

final class GroupViewHolder {
    public TextView title;
    public CheckBox checkBox;
}
