/*
 * Wraps RenderController.countSectionSize as a Runnable so that it can be posted to a handler or
 * thread.
 */
package com.lorvolin.epubreader.htmlrender;

final class SectionSizeRunnable implements Runnable {
	final RenderController controller;

	SectionSizeRunnable(RenderController renderController) {
		this.controller = renderController;
	}

	public final void run() {
		controller.countSectionSize();
	}
}
