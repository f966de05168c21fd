/*
 * Runnable that postRefresh schedules 500 ms later; its run body takes no action.
 */
package com.lorvolin.mprepubreader.cart.fragment;

final class PaperCartFragment$7
        implements Runnable {
    PaperCartFragment$7(PaperCartFragment cartFragment) {
        this.fragment = cartFragment;
    }

    @Override
    public final void run() {
    }

    final PaperCartFragment fragment;
}
