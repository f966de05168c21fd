/*
 * Opens the soft keyboard for the given text field as soon as its dialog is shown, using the
 * activity's shared input method manager.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class GroupManagerShowListener implements DialogInterface.OnShowListener {
    final GroupManagerActivity activity;
    final EditText input;

    GroupManagerShowListener(GroupManagerActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Waiting for the show event means the field is in a visible window when the keyboard is
        // requested.
        activity.inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
