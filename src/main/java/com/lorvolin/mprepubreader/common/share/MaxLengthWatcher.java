/*
 * Shows a length notice toast through the share activity after every edit that leaves the text at
 * 70 characters or more, so longer typing repeats the notice on each keystroke.
 */
package com.lorvolin.mprepubreader.common.share;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorvolin.mprepubreader.R;

final class MaxLengthWatcher implements TextWatcher {

	final ShareActivity activity;
	MaxLengthWatcher(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() >= 70) {
			activity.showToast(R.string.max_length_text_notice);
		}
	}

}
