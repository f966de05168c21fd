/*
 * Handles the title bar's back button: it clears finishOnBack, so a failed visitor login leaves
 * the screen open, then runs exitOrVisitorLogin.
 */
package com.lorvolin.mprepubreader.login;

import android.view.View;

final class TitleBackClickListener implements View.OnClickListener {
    final LoginActivity activity;

    TitleBackClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finishOnBack = false;
        this.activity.exitOrVisitorLogin();
    }
}
