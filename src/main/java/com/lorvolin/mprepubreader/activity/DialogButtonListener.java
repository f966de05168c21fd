package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.lorvolin.mprepubreader.application.BaseActivity;

/**
 * Click listener for simple activity dialogs:
 * 0 = dismiss, 1 = open permission settings from TakePhotoActivity,
 * otherwise open permission settings from FeedBackActivity.
 */
final class DialogButtonListener implements DialogInterface.OnClickListener {
	/**
	 * 0 dismisses; 1 requires a TakePhotoActivity, and any other value a FeedBackActivity, or the
	 * cast throws.
	 */
	public final int type;
	final BaseActivity activity;

	public DialogButtonListener(BaseActivity baseActivity, int type) {
		this.type = type;
		this.activity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (type == 0) {
			dialogInterface.dismiss();
		}
		else if (type == 1) {
			XXPermissions.startPermissionActivity((TakePhotoActivity) activity);
		}
		else {
			XXPermissions.startPermissionActivity((FeedBackActivity) activity);
		}
	}
}
