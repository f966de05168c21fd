/*
 * Callback run by ProgressDialog2.dismiss just before the dialog closes.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface UpdateActionListener {

	public abstract void onDismissed();
}
