/*
 * Callback that receives a single integer progress value.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface ProgressCallback {
    public abstract void onProgress(int progress);
}
