/*
 * Shows each recommendation as a two-line platform list row, with the publisher's name above its
 * book names. getCount, getItem and getView all read the same list, which is held by reference and
 * not copied, so after the caller changes that list the rows show the change on the next redraw.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.RecommendEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of RecommendFragment: the recommending publisher's name over the names of the books it
 * recommends. The list is the fragment's own, so notifyDataSetChanged shows its changes.
 */
public final class RecommendAdapter extends BaseAdapter {
    private List<RecommendEntity> items;
    private LayoutInflater inflater;

    public RecommendAdapter(Context context, List<RecommendEntity> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is the id, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when the list view offers no recycled one; a recycled row
            // keeps its old texts until both are overwritten below.
            view = this.inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RecommendEntity entity = this.items.get(position);
        // Names are joined in list order: books A and B show as "A、B", and a publisher with no
        // books gets an empty second line.
        List<String> names = new ArrayList<String>();
        for (BookEntity book : entity.books) {
            names.add(book.bookName);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(entity.owner.ownerName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.join("、", names));
        return view;
    }
}
