/*
 * Requests the current page's note list again after a successful reply, but only when refresh was
 * true at construction; cancel and fail do nothing.
 */
package com.lorvolin.epubreader.entity;

import http.HttpClient2;
import http.ResultCallback;

final class NotesRefreshCallback implements ResultCallback {
	final PageInfoEntity pageInfo;
	final boolean refresh;

	NotesRefreshCallback(PageInfoEntity pageInfo, boolean refresh) {
		this.refresh = refresh;
		this.pageInfo = pageInfo;
	}

	public final void onCancel() {

	}

	public final void onFail(String result) {

	}

	public final void onSuccess(String result) {
		if (HttpClient2.isSuccess(result) && refresh) {
			pageInfo.getThisPageNotesList();
		}
	}

}
