/*
 * Plays one of two roles, depending on its owner. With an AddressActivity owner it serves as the
 * pull-to-refresh listener. With an EditAddressClickListener owner it receives the region picker's
 * choice. Each callback casts the owner to the type it expects, so an owner of the wrong type
 * throws a ClassCastException.
 */
package com.lorvolin.mprepubreader.address;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.address.RegionPickerListener;

final class AddressCallback implements PullToRefreshBase.OnRefreshListener, RegionPickerListener {
    final Object owner;

    public AddressCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onAddressSelected(String... strArr) {
        // Stores the picked region on the edit screen. For example, names "A", "B" and "C" become
        // "A,B,C". The district id stored here is what submitAddress later requires before saving.
        EditAddressClickListener editAddressClickListener = (EditAddressClickListener) this.owner;
        // RegionPicker sends province, city and district names, zip code, then the district id at
        // index 4.
        editAddressClickListener.activity.regionDisplay = strArr[0] + "," + strArr[1] + "," + strArr[2];
        editAddressClickListener.activity.districtId = strArr[4];
        editAddressClickListener.activity.regionText.setText(editAddressClickListener.activity.regionDisplay);
    }

    /**
     * Each pull triggers a full reload through AddressActivity.reloadAddresses.
     */
    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        ((AddressActivity) this.owner).reloadAddresses();
    }
}
