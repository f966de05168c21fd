/*
 * Confirm handler for the delete dialog. The all flag, fixed when showDeleteDialog built the
 * dialog, chooses between presenter.deleteAll and deleteSelected, and the dialog is dismissed
 * afterward in both cases.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;

final class PaperCartFragment$6
        implements View.OnClickListener {
    PaperCartFragment$6(PaperCartFragment cartFragment, boolean flag) {
        this.fragment = cartFragment;
        this.all = flag;
    }

    @Override
    public final void onClick(View view) {
        if (this.all) {
            this.fragment.presenter.deleteAll();
        } else {
            this.fragment.presenter.deleteSelected();
        }
        this.fragment.dialog.dismiss();
    }

    final PaperCartFragment fragment;
    final boolean all;
}
