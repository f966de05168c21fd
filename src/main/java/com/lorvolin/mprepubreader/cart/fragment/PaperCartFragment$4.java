/*
 * Select-all toggle for the edit-mode delete bar. It shares allSelected with the top toggle, so it
 * flips whatever value that control left, and it updates only the delete bar's icon and label.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;

final class PaperCartFragment$4
        implements View.OnClickListener {
    PaperCartFragment$4(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.allSelected = !this.fragment.allSelected;
        this.fragment.presenter.selectAll(this.fragment.allSelected);
        this.fragment.setDeleteAllSelected(this.fragment.allSelected);
    }

    final PaperCartFragment fragment;
}
