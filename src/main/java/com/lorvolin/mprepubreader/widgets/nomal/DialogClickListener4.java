/*
 * One click listener for a BookmarkPopup, with kind picking the action. Kind 0 dismisses the
 * popup. Kind 1 deletes the bookmark and closes cancelPopup. Any other kind shows the cancel
 * string as a toast and closes cancelPopup.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import com.lorvolin.mprepubreader.R;

final class DialogClickListener4 implements View.OnClickListener {
	public final int kind;
	final BookmarkPopup dialog;
	
	public DialogClickListener4(BookmarkPopup dialog, int kind){
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
        case 0:
            dialog.dismiss();
            break;
        case 1:
			BookmarkPopup.deleteBookmark(this.dialog);
			dialog.cancelPopup.dismiss();
            break;
		default:
			BookmarkPopup.showToast(this.dialog, this.dialog.activity.getString(R.string.cancel));
			dialog.cancelPopup.dismiss();
            break;
		}
	}
}
