/*
 * Adapts the address list it is given to list rows and keeps a reference to that list rather than
 * copying it, so the owner's changes appear after notifyDataSetChanged. Each row is inflated once
 * and then reused, with an AddressViewHolder stored in the view's tag. Each bind refreshes the
 * row's text. Clicks inside a row go from the holder to the listener.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.util.ArrayList;
import java.util.List;

import addressmodel.AddressListener;

public final class AddressAdapter extends BaseAdapter {
    private Context context;
    private List addresses;
    private AddressListener listener;

    public AddressAdapter(Context context, ArrayList addresses, AddressListener addressListener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = addressListener;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so the list view never calls getItem on it.
        return this.addresses == null ? 0 : this.addresses.size();
    }

    @Override
    public final Object getItem(int i) {
        return (AddressInfoEntity) this.addresses.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is simply the position, so ids are not stable across reloads.
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * A recycled view already has its holder in the tag, so only bind runs for it. Bind also
     * starts a fresh region lookup for the row each time.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AddressViewHolder addressViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.address_list_item, null);
            addressViewHolder = new AddressViewHolder(this.context, this.listener, view);
            view.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) view.getTag();
        }
        addressViewHolder.bind((AddressInfoEntity) this.addresses.get(i));
        return view;
    }
}
