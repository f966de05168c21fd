/*
 * Delete handler that opens the confirmation dialog in selected-only mode (all = false). It does
 * nothing while no book is selected.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;

final class PaperCartFragment$3
        implements View.OnClickListener {
    PaperCartFragment$3(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.presenter.getSelectedBooks().size() > 0) {
            this.fragment.showDeleteDialog(false);
        }
    }

    final PaperCartFragment fragment;
}
