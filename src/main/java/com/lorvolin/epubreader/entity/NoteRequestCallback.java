/*
 * Reacts to the server reply of a note request, and only when onSuccess sees a result that
 * HttpClient2.isSuccess accepts; cancel and fail are ignored. Type 0 treats the reply as this
 * page's note list, and any other type plays the note animation on the selected source and
 * requests the page's notes again.
 */
package com.lorvolin.epubreader.entity;

import http.HttpClient2;
import http.ResultCallback;

final class NoteRequestCallback implements ResultCallback {
	final PageInfoEntity pageInfo;
	public final int actionType;

	public NoteRequestCallback(PageInfoEntity pageInfo, int actionType) {
		this.actionType = actionType;
		this.pageInfo = pageInfo;
	}

	public final void onCancel() {

	}

	public final void onFail(String result) {

	}

	public final void onSuccess(String result) {
		switch (actionType) {
		case 0:
			if(HttpClient2.isSuccess(result) ){
				pageInfo.clearNotesViewsWithoutSelected();
				// Non-selected note views are cleared in every case. The parsed list is installed
				// only if a controller exists and the frame layout is currently shown.
				if(pageInfo.mController != null &&pageInfo.frameLayout != null && pageInfo.frameLayout.isShown())
				pageInfo.setNotesList(pageInfo.pareseSimpleNotelist(result));
			}
			break;
		case 1:
			if (HttpClient2.isSuccess(result)) {
				pageInfo.showNoteAnimation(pageInfo.mController.getCurrentSelectedSource());
				pageInfo.getThisPageNotesList();
			}
			break;
		default:
			if (HttpClient2.isSuccess(result)) {
				pageInfo.showNoteAnimation(pageInfo.mController.getCurrentSelectedSource());
				pageInfo.getThisPageNotesList();
			}
			break;
		}
	}

}
