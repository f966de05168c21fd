/*
 * Handles clicks for a two-button choice dialog. Tag 0 notifies the dialog's choice listener and
 * any other tag its cancel listener, and both then dismiss the dialog, even when no listener is
 * set.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class DialogClickListener5 implements View.OnClickListener {
    public final int tag;
    final ChooseDialog dialog;

    public DialogClickListener5(ChooseDialog dialog, int tag) {
        this.tag = tag;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.tag) {
            case 0:
                ChooseDialog userDialog = this.dialog;
                OnActionListener actionListener = userDialog.choiceListener;
                if (actionListener != null) {
                    actionListener.onAction();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                userDialog.dismiss();
                return;
            default:
                ChooseDialog dialog = this.dialog;
                OnCompleteListener onCompleteListener = dialog.cancelListener;
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                dialog.dismiss();
                return;
        }
    }
}
