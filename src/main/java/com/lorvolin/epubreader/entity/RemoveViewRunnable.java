/*
 * Removes the animated note view from the page's frame layout; NoteAnimationListener posts this
 * 100 ms after the animation ends.
 */
package com.lorvolin.epubreader.entity;

final class RemoveViewRunnable implements Runnable {
	final NoteAnimationListener animationListener;

	RemoveViewRunnable(NoteAnimationListener noteAnimationListener) {
		this.animationListener = noteAnimationListener;
	}

	public final void run() {
		animationListener.pageInfo.frameLayout
				.removeView(animationListener.noteView);
	}
}
