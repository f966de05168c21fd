/*
 * Callback that receives a single string result from a page action.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface OnPageActionListener {

	public abstract void onResult(String data);

}
