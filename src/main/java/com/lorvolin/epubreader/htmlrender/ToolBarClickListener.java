/*
 * Toggles the reader toolbar on a click by forwarding to the event listener of the parent canvas's
 * controller.
 */
package com.lorvolin.epubreader.htmlrender;

import android.view.View;

final class ToolBarClickListener implements View.OnClickListener {
	final HtmlCanvasImpl parent;

	ToolBarClickListener(HtmlCanvasImpl htmlCanvasImpl) {
		this.parent = htmlCanvasImpl;
	}

	public final void onClick(View v) {
		parent.controller.mEventListener.onSwitchToolBar();
	}

}
