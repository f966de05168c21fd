/*
 * Callback interface with a single no-argument method for reporting a result.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface ActionCallback2 {
    void onResult();
}
