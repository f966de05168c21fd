/*
 * Holds the views of one address row in list mode and binds an AddressInfoEntity to them. Name and
 * phone are set directly. The address line is filled later by a RegionLookupTask in mode 0, which
 * writes this holder's fullAddress and the entity's full address. The row's edit, delete and
 * set-default controls all route through onClick to AddressActivity, which they reach by casting
 * the listener.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import addressmodel.AddressListener;

final class AddressViewHolder implements View.OnClickListener {
    Context context;
    /**
     * The entity currently bound. It changes on every bind because rows are recycled.
     */
    AddressInfoEntity entity;
    String fullAddress;
    /**
     * Mirrors the bound entity's default flag and stops a repeat set-default request for an
     * address that is already the default.
     */
    private boolean isDefault = false;
    private AddressListener listener;
    public CheckBox defaultCheck;
    public RelativeLayout defaultLayout;
    public TextView defaultText;
    public TextView deleteButton;
    public TextView editButton;
    public TextView receiverAddress;
    public TextView receiverName;
    public TextView receiverPhone;

    public AddressViewHolder(Context context, AddressListener addressListener, View view) {
        this.context = context;
        this.listener = addressListener;
        this.receiverName = (TextView) view.findViewById(R.id.tv_receiver);
        this.receiverPhone = (TextView) view.findViewById(R.id.tv_receiver_phone_num);
        this.receiverAddress = (TextView) view.findViewById(R.id.tv_receiver_address);
        this.editButton = (TextView) view.findViewById(R.id.tv_edit_address);
        this.deleteButton = (TextView) view.findViewById(R.id.tv_delete_address);
        this.defaultCheck = (CheckBox) view.findViewById(R.id.cb_default_address);
        this.defaultText = (TextView) view.findViewById(R.id.tv_default_address);
        this.defaultLayout = (RelativeLayout) view.findViewById(R.id.rl_set_default);
        this.editButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        // The holder listens to its own three controls, and onClick tells them apart by view id.
        this.defaultLayout.setOnClickListener(this);
    }

    /**
     * Fills the row from the entity and sets the checkbox drawable and label colour for the
     * default and non-default states.
     */
    public final void bind(AddressInfoEntity addressInfoEntity) {
        this.entity = addressInfoEntity;
        this.receiverName.setText(addressInfoEntity.getRecipientName());
        this.receiverPhone.setText(this.entity.getRecipientPhoneNum());
        // The address line is not set here. RegionLookupTask resolves the district id off the UI
        // thread, then sets the text.
        new RegionLookupTask(this).execute(new String[]{this.entity.getDistrictId()});
        // Only the string "1" marks the default address. Any other value styles the row as
        // non-default.
        if (this.entity.getIsDefaultAddress().equals("1")) {
            this.isDefault = true;
            this.defaultCheck.setButtonDrawable(R.drawable.address_default_setting);
            this.defaultText.setTextColor(this.context.getResources().getColor(R.color.blue_text_color));
            return;
        }
        this.isDefault = false;
        this.defaultCheck.setButtonDrawable(R.drawable.address_normal_setting);
        this.defaultText.setTextColor(this.context.getResources().getColor(R.color.black));
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_set_default:
                // Tapping an address that is already the default does nothing. Otherwise the flag
                // is set to "1" on the entity and sent through handleAddressAction type 0 to
                // presenter.updateAddress.
                if (!this.isDefault) {
                    this.entity.setDefaultAddress("1");
                    ((AddressActivity) this.listener).handleAddressAction(this.entity, 0);
                    return;
                }
                return;
            case R.id.tv_delete_address:
                ((AddressActivity) this.listener).showDeletePopup(this.entity);
                return;
            case R.id.tv_edit_address:
                ((AddressActivity) this.listener).handleAddressAction(this.entity, 2);
                return;
            default:
                return;
        }
    }
}
