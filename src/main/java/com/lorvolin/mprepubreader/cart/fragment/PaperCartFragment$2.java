/*
 * Toggles select-all for the settlement bar. It flips the fragment's shared allSelected flag, asks
 * the presenter to select or clear every book, then updates the top icon and label.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;

final class PaperCartFragment$2
        implements View.OnClickListener {
    PaperCartFragment$2(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.allSelected = !this.fragment.allSelected;
        this.fragment.presenter.selectAll(this.fragment.allSelected);
        this.fragment.setSelectAll(this.fragment.allSelected);
    }

    final PaperCartFragment fragment;
}
