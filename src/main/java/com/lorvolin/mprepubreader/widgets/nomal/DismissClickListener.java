/*
 * Closes its target on click. Kind 0 expects a DownloadPopupWindow and any other kind a
 * ReportKnowDialog, so a target of the other type throws ClassCastException.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	public final int kind;
	final Object target;

	public DismissClickListener(Object target, int kind) {
		this.kind = kind;
        this.target = target;
	}

	@Override
	public final void onClick(View view) {
		final int kind = this.kind;
		final Object target = this.target;
		switch (kind) {
		case 0:
				((DownloadPopupWindow)target).dismiss();
				break;
		default:
				final ReportKnowDialog dlg = (ReportKnowDialog) target;
				dlg.dismiss();
				break;
		}
	}
};
