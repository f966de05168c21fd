/*
 * Single-method callback with no arguments, for being told that something has finished.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface OnCompleteListener {
    void onComplete();
}
