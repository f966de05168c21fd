package com.lorvolin.mprepubreader.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AddressItemClickListener implements AdapterView.OnItemClickListener {
    final AddressActivity activity;

    AddressItemClickListener(AddressActivity addressActivity) {
        this.activity = addressActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The row tag is read as an AddressItemHolder, so this works only with rows built by the
        // picking-mode adapter.
        AddressItemHolder holder = (AddressItemHolder) view.getTag();
        Intent intent = new Intent();
        intent.putExtra("addressInfoEntity", holder.getAddressInfo());
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
