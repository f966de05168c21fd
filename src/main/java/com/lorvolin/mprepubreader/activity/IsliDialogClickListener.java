/*
 * Click handler for the ISLI dialog buttons: action 0 dismisses the dialog and then has the screen
 * save the ISLI, while any other action only dismisses it.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

final class IsliDialogClickListener implements View.OnClickListener {
    public final int action;
    final IsliShowActivity activity;
    final AlertDialog dialog;

    public IsliDialogClickListener(IsliShowActivity isliShowActivity, AlertDialog alertDialog, int action) {
        this.action = action;
        this.activity = isliShowActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The dialog is dismissed before saving, so it is already gone even if saveIsli
                // throws.
                dialog.dismiss();
                this.activity.saveIsli();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
