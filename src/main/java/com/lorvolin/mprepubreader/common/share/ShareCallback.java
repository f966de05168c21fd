/*
 * Result handler for the share requests, picked by type: 0 for a book, 1 for a note, anything else
 * for an excerpt. When HttpClient2.isSuccess accepts the reply it shows a toast, sets RESULT_OK
 * and finishes the activity. A note share also returns the launching intent with the note's
 * position, and an excerpt share first sends a broadcast. A rejected reply, a failure or a cancel
 * all call onShareFail and clear the presenter's sending flag so another send can run.
 */
package com.lorvolin.mprepubreader.common.share;

import android.app.Activity;
import android.content.Intent;

import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;

final class ShareCallback implements ResultCallback {

	/**
	 * Set by SharePresenter.send to match the stored share type.
	 */
	public final int type;
	final SharePresenter presenter;

	public ShareCallback(SharePresenter presenter, int type) {
		this.type = type;
		this.presenter = presenter;
	}

	@Override
	public void onSuccess(String response) {
		switch (type) {
		case 0:
			if (HttpClient2.isSuccess(response)) {
				ShareActivity forward = (ShareActivity) presenter.view;
				forward.showToast(forward.getString(R.string.share_suc));
				forward.setResult(Activity.RESULT_OK);
				forward.finish();
			} else {
				// A rejected reply is handled like a failed request so the user can retry.
				((ShareActivity) presenter.view).onShareFail();
				presenter.sending = false;
			}
			break;

		case 1:
			if (HttpClient2.isSuccess(response)) {
				// The position goes back inside the launching intent itself, so the caller also
				// receives every extra it sent.
				presenter.intent.putExtra("position", presenter.position);
				ShareView view = presenter.view;
				Intent shareNote = presenter.intent;
				ShareActivity forward = (ShareActivity) view;
				forward.showToast(forward.getString(R.string.share_suc));
				forward.setResult(Activity.RESULT_OK, shareNote);
				forward.finish();
			} else {
				((ShareActivity) presenter.view).onShareFail();
				presenter.sending = false;
			}
			break;

		default:
			if (HttpClient2.isSuccess(response)) {
				ShareActivity forward = (ShareActivity) presenter.view;
				forward.showToast(forward.getString(R.string.share_suc));
				Intent intent = new Intent(
						"READER_BROADCAST_ACTION_SHAREBOOKTEXT_TO_ADDLINE");
				forward.sendBroadcast(intent);
				forward.setResult(Activity.RESULT_OK);
				forward.finish();
			} else {
				((ShareActivity) presenter.view).onShareFail();
				presenter.sending = false;
			}
			break;
		}
	}

	@Override
	public void onFail(String response) {
		// Every type is handled the same way here and in onCancel.
		switch (type) {
		case 0:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;

		case 1:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;

		default:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;
		}
	}

	@Override
	public void onCancel() {
		switch (type) {
		case 0:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;

		case 1:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;

		default:
			((ShareActivity) presenter.view).onShareFail();
			presenter.sending = false;
			break;
		}
	}

}
