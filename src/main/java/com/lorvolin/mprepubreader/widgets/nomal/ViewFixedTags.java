/*
 * LinearLayout that stores keyed tags in its own map, created on the first set, instead of the
 * View's tag storage. getTag returns null for a missing key or before any tag has been set. Any
 * int key is accepted, with no resource-id check.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;

public class ViewFixedTags extends LinearLayout {
    private HashMap<Integer, Object> tags;

    public ViewFixedTags(Context context) {
        super(context);
    }

    public final void inflateLayout(int resource) {
        inflate(getContext(), resource, this);
    }

    @Override
    public final Object getTag(int viewId) {
        return tags == null ? null : tags.get(viewId);
    }

    @Override
    public final void setTag(int viewId, Object tag) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put(viewId, tag);
    }

}
