/*
 * A single-method callback that ConfirmPopupWindow stores as its confirm listener.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface ConfirmCallback {

    void onConfirm();

}
