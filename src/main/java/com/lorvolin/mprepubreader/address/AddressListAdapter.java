/*
 * List adapter for address rows. It holds the address list and the currently selected address,
 * which each AddressItemHolder compares against when binding. getView recycles row views by
 * keeping the holder in the view's tag, so widgets are looked up once per inflated view.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import addressmodel.AddressListener;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.util.ArrayList;
import java.util.List;

public final class AddressListAdapter extends BaseAdapter {
    private List addresses;
    Context context;
    AddressInfoEntity selectedAddress;
    AddressListener selectionListener;

    public AddressListAdapter(Context context, AddressInfoEntity addressInfoEntity, ArrayList arrayList, AddressListener addressListener) {
        this.context = context;
        this.selectedAddress = addressInfoEntity;
        this.addresses = arrayList;
        this.selectionListener = addressListener;
    }

    /**
     * A null list counts as empty, so no rows are shown.
     */
    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.addresses == null) {
            return 0;
        }
        return this.addresses.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return (AddressInfoEntity) this.addresses.get(i);
    }

    @Override
    public final int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * A view is inflated only when none is offered for reuse; a reused view already carries its
     * holder as its tag.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AddressItemHolder addressItemHolder;
        if (view == null) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // resolved against a parent.
            view = LayoutInflater.from(this.context).inflate(R.layout.address_list_item_select, (ViewGroup) null);
            addressItemHolder = new AddressItemHolder(this, this.context, view);
            view.setTag(addressItemHolder);
        } else {
            addressItemHolder = (AddressItemHolder) view.getTag();
        }
        addressItemHolder.bind((AddressInfoEntity) this.addresses.get(i));
        return view;
    }

    /**
     * The position doubles as the id, so ids are not stable when the list contents change.
     */
    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return i;
    }
}
