/*
 * Watches LoginActivity's account field and keeps three things in step with its text: the password
 * or code field, the clear button's visibility and the verification-code countdown.
 */
package com.lorvolin.mprepubreader.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class AccountTextWatcher implements TextWatcher {
    final LoginActivity activity;

    AccountTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        LoginActivity loginActivity = this.activity;
        // Emptying the account also clears the password or code field, so no code or password is
        // left behind for an empty account.
        if (TextUtils.isEmpty(loginActivity.accountEdit.getText().toString())) {
            loginActivity.passwordEdit.setText("");
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        LoginActivity loginActivity = this.activity;
        CharSequence phone = loginActivity.accountEdit.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            if (loginActivity.clearAccountButton.getVisibility() == View.GONE) {
                loginActivity.clearAccountButton.setVisibility(View.VISIBLE);
            }
        } else if (loginActivity.clearAccountButton.getVisibility() == View.VISIBLE) {
            loginActivity.clearAccountButton.setVisibility(View.GONE);
        }
        // A non-empty number that differs from the one a code was last requested for sends message
        // 3, which resets the code button and stops any countdown. lastPhoneNumber is null until
        // the first request, so before that every non-empty edit sends it.
        if (!TextUtils.isEmpty(phone) && !phone.equals(loginActivity.lastPhoneNumber)) {
            loginActivity.loginHandler.sendEmptyMessage(3);
        }
    }
}
