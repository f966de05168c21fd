/*
 * Puts the window alpha back to 1.0 when a popup closes, which undoes the dimming applied when it
 * opened. With kind 0 the owner is AddressActivity. With any other kind the owner is an
 * EditAddressClickListener, whose activity is restored.
 */
package com.lorvolin.mprepubreader.address;

import android.widget.PopupWindow;

import viewutil.DisplayUtils;

final class DismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    final Object owner;

    public DismissListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                DisplayUtils.setBackgroundAlpha((AddressActivity) this.owner, 1.0f);
                return;
            case 1:
            default:
                DisplayUtils.setBackgroundAlpha(((EditAddressClickListener) this.owner).activity, 1.0f);
                return;
            case 2:
                DisplayUtils.setBackgroundAlpha(((EditAddressClickListener) this.owner).activity, 1.0f);
                return;
        }
    }
}
