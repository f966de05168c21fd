/*
 * Cancel handler for the delete confirmation. It deletes nothing and dismisses whichever Dialog
 * the fragment's dialog field holds when clicked.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.view.View;

final class PaperCartFragment$5
        implements View.OnClickListener {
    PaperCartFragment$5(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dialog.dismiss();
    }

    final PaperCartFragment fragment;
}
