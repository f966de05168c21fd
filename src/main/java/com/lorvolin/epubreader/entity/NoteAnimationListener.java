/*
 * Drives the visibility of a transient note view during its animation. The view is shown when the
 * animation starts and hidden when it ends, and a RemoveViewRunnable is then posted on the
 * application handler to remove it from the page's frame layout 100 ms later.
 */
package com.lorvolin.epubreader.entity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lorvolin.mprepubreader.application.MPREpubReader;

final class NoteAnimationListener implements Animation.AnimationListener {
	final PageInfoEntity pageInfo;
	final TextView noteView;

	NoteAnimationListener(PageInfoEntity pageInfoEntity, TextView textView) {
		this.pageInfo = pageInfoEntity;
		this.noteView = textView;
	}

	public final void onAnimationEnd(Animation animation) {
		noteView.setVisibility(View.GONE);
		MPREpubReader.getInstance().getHandler()
				.postDelayed(new RemoveViewRunnable(this), 100L);
	}

	public final void onAnimationRepeat(Animation animation) {

	}

	public final void onAnimationStart(Animation animation) {
		noteView.setVisibility(View.VISIBLE);
	}
}
