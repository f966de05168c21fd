/*
 * Single-method callback; ProgressDialog2's confirm button calls onCancel before showing download
 * progress.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface DownloadListener
{

    public abstract void onCancel();
}
