/*
 * Acts as the confirm button of the delete popup and sends the address id to the presenter. The
 * popup is closed and the list reloaded later, by onDeleteSucceeded or showDeleteError.
 */
package com.lorvolin.mprepubreader.address;

import android.view.View;

import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

final class DeleteClickListener implements View.OnClickListener {
    final AddressActivity activity;
    final AddressInfoEntity entity;

    DeleteClickListener(AddressActivity addressActivity, AddressInfoEntity addressInfoEntity) {
        this.activity = addressActivity;
        this.entity = addressInfoEntity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.presenter.deleteAddress(this.entity.getAddressId());
    }
}
