package com.lorvolin.epubreader.entity;

import http.HttpClient2;
import http.ResultCallback;

/**
 * After a note change succeeds, the page's notes are reloaded only when refresh was asked for.
 */
final class NotesRefreshCallback implements ResultCallback {
	final PageInfoEntity pageInfo;
	final boolean refresh;

	NotesRefreshCallback(PageInfoEntity pageInfo2, boolean refreshAdd) {
		this.refresh = refreshAdd;
		this.pageInfo = pageInfo2;
	}

	public final void onCancel() {

	}

	public final void onFail(String arg0) {

	}

	public final void onSuccess(String arg0) {
		if (HttpClient2.isSuccess(arg0) && refresh) {
			pageInfo.getThisPageNotesList();
		}
	}

}
