/*
 * Click handler for an IKnowPopup button. Every click closes the popup, and a type 0 listener then
 * calls the popup's listener.onConfirm, so that listener must be set for type 0.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class DialogButtonClickListener2 implements View.OnClickListener {
    public final int type;
    final IKnowPopup owner;

    public DialogButtonClickListener2(IKnowPopup iKnowPopup, int type) {
        this.type = type;
        owner = iKnowPopup;
    }

    @Override 
    public final void onClick(View view) {
        int type = this.type;
        IKnowPopup iKnowPopup = owner;
        switch (type) {
            case 0:
                iKnowPopup.dismiss();
                iKnowPopup.listener.onConfirm();
                return;
            default:
                iKnowPopup.dismiss();
                return;
        }
    }
}
