/*
 * Callback with a single no-argument refresh method.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface ProgressListener {
    void refresh();
}
