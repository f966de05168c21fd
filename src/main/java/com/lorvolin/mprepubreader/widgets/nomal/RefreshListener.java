/*
 * A two-method callback interface with no arguments and no results.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface RefreshListener {
	void onRefresh();

	void complete();
}
