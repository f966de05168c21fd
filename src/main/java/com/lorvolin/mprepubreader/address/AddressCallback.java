package com.lorvolin.mprepubreader.address;

import refresh.LoadCallback;
import regionpicker.RegionPickerListener;

final class AddressCallback implements LoadCallback, RegionPickerListener {
    final Object owner;

    public AddressCallback(Object obj) {
        this.owner = obj;
    }

    @Override
    public final void onRegionSelected(String... strArr) {
        EditAddressClickListener editAddressClickListener = (EditAddressClickListener) this.owner;
        // Expects four values: province, city and district names, then the district id at index 3.
        editAddressClickListener.activity.regionDisplay = strArr[0] + "," + strArr[1] + "," + strArr[2];
        editAddressClickListener.activity.districtId = strArr[3];
        editAddressClickListener.activity.regionText.setText(editAddressClickListener.activity.regionDisplay);
    }

    @Override
    public final void onRetry() {
        ((AddressActivity) this.owner).reloadAddresses();
    }
}
