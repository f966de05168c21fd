/*
 * One TextWatcher shared by several dialogs, with kind choosing the target. Kind 0 keeps a
 * ReportDialog's note and character counter current. Any kind other than 0 or 1 keeps a
 * BookSizeDialog's quantity within its stock limit.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class InputWatcher implements TextWatcher {
	public final int kind;
	final Object target;

	public InputWatcher(Object target, int kind) {
		this.kind = kind;
        this.target = target;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		final int kind = this.kind;
		final Object target = this.target;
		switch (kind) {
		case 0:
				final ReportDialog reportDialog = (ReportDialog) target;
				if (editable.toString().length() == 0) {
					reportDialog.contentCounter.setText(R.string.feedback_default_input_numbers);
				} else {
					if (editable.toString().length() > 0) {
						reportDialog.reportNote = editable.toString();
						reportDialog.contentCounter.setText(String.format(reportDialog.context.getResources().getString(R.string.feedback_current_input_numbers), editable.toString().length()));
					}
					// Text longer than 200 characters is not cut; each further edit only shows the
					// limit toast again.
					if (editable.length() > 200) {
						ToastUtils.show(R.string.feedback_input_max_notice, Toast.LENGTH_SHORT);
					}
				}
			break;
		case 1:
				{
                    String str = editable.toString();
					str.trim();
					return;
				}
		default:
				// Quantity rule by example: with stockLimit 15, input "30" becomes "15"; with
				// stockLimit 50, input "60" becomes "20"; with stockLimit -1 there is no limit and
				// the number goes to clampAndSet. Text that is not an int makes Integer.valueOf
				// throw NumberFormatException.
				final BookSizeDialog bookSizeDialog = (BookSizeDialog) target;
				String str = bookSizeDialog.bookSizeEdit.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					int number = Integer.valueOf(str).intValue();
					if ((-1 != bookSizeDialog.stockLimit)
							&& (number >= bookSizeDialog.stockLimit)) {
						// The watcher is removed before the text is rewritten, so the rewrite does
						// not run this method again.
						bookSizeDialog.bookSizeEdit
								.removeTextChangedListener(bookSizeDialog.textWatcher);
						if (bookSizeDialog.stockLimit >= 20) {
							bookSizeDialog.setTextSilently("20");
						}
						else {
							bookSizeDialog.setTextSilently( new StringBuilder().append(
											bookSizeDialog.stockLimit)
									.append("").toString());
						}
					}
					else {
						BookSizeDialog.clampAndSet(bookSizeDialog, number);
					}
				}
			break;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		final int kind = this.kind;
		switch (kind) {
		case 1: final String str = s.toString();
			str.trim();
			return;
		}
	}
}
