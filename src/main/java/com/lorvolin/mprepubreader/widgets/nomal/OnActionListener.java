/*
 * Single-method callback with no arguments, for being told that an action happened.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface OnActionListener {
    void onAction();
}
