/*
 * Callback with one method, onConfirm, which takes no arguments and returns nothing.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface ReportCallback {
    void onConfirm();
}
