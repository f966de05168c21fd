/*
 * Chains a follow-up step after a successful reply: onSuccess passes the stored license and note
 * mark to PageInfoEntity.doHttpAddUnderLine. Cancel, failure and unsuccessful results end the
 * chain silently.
 */
package com.lorvolin.epubreader.entity;

import com.lorvolin.mprepubreader.entity.LicenseEntity;

import http.HttpClient2;
import http.ResultCallback;

final class UnderLineCallback implements ResultCallback {
	final PageInfoEntity pageInfo;
	final LicenseEntity license;
	final NoteMarkEntity noteMark;

	UnderLineCallback(PageInfoEntity pageInfo, LicenseEntity license,
			NoteMarkEntity noteMark) {
		this.license = license;
		this.noteMark = noteMark;
		this.pageInfo = pageInfo;
	}

	public final void onCancel() {

	}

	public final void onFail(String result) {

	}

	public final void onSuccess(String result) {
		if (HttpClient2.isSuccess(result)) {
			pageInfo.doHttpAddUnderLine(license, noteMark);
		}
	}

}
