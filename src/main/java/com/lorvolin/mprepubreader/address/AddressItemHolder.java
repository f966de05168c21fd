/*
 * Binds one address row. The adapter creates a holder per inflated row view, which looks up its
 * widgets once, and calls bind each time the row is shown with an entity. bind fills the name and
 * phone directly and starts a RegionLookupTask with the district id. It then sets the default
 * label and the checkbox drawable from the entity and from the adapter's selectedAddress, which it
 * reads through its adapter reference.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

public final class AddressItemHolder {
    /**
     * The last entity passed to bind; it is null until the first bind.
     */
    AddressInfoEntity addressInfo;
    final AddressListAdapter adapter;
    Context context;
    public TextView defaultLabel;
    public CheckBox defaultCheckBox;
    String label;
    public TextView receiverAddress;
    public TextView receiverName;
    public TextView receiverPhone;

    public AddressItemHolder(AddressListAdapter addressListAdapter, Context context, View view) {
        this.adapter = addressListAdapter;
        this.context = context;
        this.receiverName = (TextView) view.findViewById(R.id.tv_receiver);
        this.receiverPhone = (TextView) view.findViewById(R.id.tv_receiver_phone_num);
        this.receiverAddress = (TextView) view.findViewById(R.id.tv_receiver_address);
        this.defaultCheckBox = (CheckBox) view.findViewById(R.id.cb_default_address);
        this.defaultLabel = (TextView) view.findViewById(R.id.tv_default_address);
    }

    public final AddressInfoEntity getAddressInfo() {
        return this.addressInfo;
    }

    /**
     * The row may be recycled, so every widget state is set again here rather than in the
     * constructor. The entity and its default flag must be non-null, since equals is called on
     * them.
     */
    public final void bind(AddressInfoEntity addressInfoEntity) {
        this.addressInfo = addressInfoEntity;
        this.receiverName.setText(this.addressInfo.getRecipientName());
        this.receiverPhone.setText(this.addressInfo.getRecipientPhoneNum());
        new RegionLookupTask(this).execute(this.addressInfo.getDistrictId());
        // A new listener is installed on each bind so that it refers to this holder, which now
        // carries the row's current entity.
        this.defaultCheckBox.setOnCheckedChangeListener(new AddressCheckedListener(this, AddressCheckedListener.TYPE_ADDRESS_ITEM));
        // Only the exact string "1" marks the default address; any other value hides the label.
        if (this.addressInfo.getIsDefaultAddress().equals("1")) {
            this.defaultLabel.setVisibility(View.VISIBLE);
            this.defaultLabel.setTextColor(this.context.getResources().getColor(R.color.blue_text_color));
        } else {
            this.defaultLabel.setVisibility(View.GONE);
        }
        // With no selected address in the adapter, the checkbox drawable is left as it was.
        if (this.adapter.selectedAddress != null) {
            if (this.addressInfo.getAddressId().equals(this.adapter.selectedAddress.getAddressId())) {
                this.defaultCheckBox.setButtonDrawable(R.drawable.address_default_setting);
            } else {
                this.defaultCheckBox.setButtonDrawable(R.drawable.address_normal_setting);
            }
        }
    }
}
