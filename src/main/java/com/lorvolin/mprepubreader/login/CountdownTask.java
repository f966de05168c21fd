/*
 * Runs on the Timer's own thread once per period and only posts to loginHandler: message 1 while
 * countdownSeconds is above zero, then message 2 once it is zero, leaving all UI work and the
 * decrement to LoginHandler.
 */
package com.lorvolin.mprepubreader.login;

import android.os.Message;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
    final LoginActivity activity;

    CountdownTask(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        if (this.activity.countdownSeconds > 0) {
            Message msg = new Message();
            msg.what = 1;
            this.activity.loginHandler.sendMessage(msg);
            return;
        }
        Message msg = new Message();
        msg.what = 2;
        this.activity.loginHandler.sendMessage(msg);
    }
}
