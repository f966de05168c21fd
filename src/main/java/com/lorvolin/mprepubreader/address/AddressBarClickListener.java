/*
 * A single click listener serves several buttons on the address screen, and the action value
 * chosen at construction picks the behaviour. Action 0 is the cancel button in the delete popup,
 * and 1 is the title bar back button. Any other value, used by the add button with 2, opens the
 * editor in add mode.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class AddressBarClickListener implements View.OnClickListener {
    public final int action;
    final AddressActivity activity;

    public AddressBarClickListener(AddressActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = null;
        switch (this.action) {
            case 1:
                this.activity.finish();
                return;
            default:
                AddressActivity addressActivity = this.activity;
                // Opening the editor is allowed while fewer than 10 addresses are listed. For
                // example, 9 opens it, while 10 only shows a toast. A null list counts as under
                // the limit.
                if (addressActivity.addresses == null || addressActivity.addresses.size() < 10) {
                    intent = new Intent(addressActivity, EditAddressActivity.class);
                    intent.putExtra("type", 1);
                } else {
                    ToastUtils.show(addressActivity.getString(R.string.limited_to_3_adds));
                }
                if (intent != null) {
                    // Request code 0 tells onActivityResult to reload after an add.
                    addressActivity.startActivityForResult(intent, 0);
                    return;
                }
                return;
            case 0:
                // Assumes popupWindow is set. This action is only attached inside showDeletePopup.
                this.activity.popupWindow.dismiss();
                return;
        }
    }
}
