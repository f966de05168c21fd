/*
 * Runs as a Timer task and turns each tick into a Message for the countdown handler of one of five
 * activities chosen by action. Codes 0 and 1 serve the two phone-binding screens, 2 serves
 * password recovery, 3 serves registration, and any other value serves password setting. The
 * message's what is 1 while the host's counter is above zero and 2 once it is zero or below. The
 * task reads the counter but never changes it. Sending through the Handler moves the handling off
 * the timer thread onto the handler's own thread.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.os.Message;

import java.util.TimerTask;

final class DelayedMessageTask extends TimerTask {
    /**
     * Must match the activity's class, because each branch casts activity; a mismatch throws
     * ClassCastException when the task runs.
     */
    public final int action;
    final Activity activity;

    public DelayedMessageTask(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                BindingPhoneNanfangActivity host = (BindingPhoneNanfangActivity) activity;
                // Example: countdown 5 sends what 1 and countdown 0 sends what 2, so the handler
                // can tell a tick from expiry.
                if (host.countdown > 0) {
                    Message message = new Message();
                    message.what = 1;
                    host.countdownHandler.sendMessage(message);
                } else {
                    Message message2 = new Message();
                    message2.what = 2;
                    host.countdownHandler.sendMessage(message2);
                }
                break;
            }
            case 1: {
                BindingPhoneOtherActivity host = (BindingPhoneOtherActivity) activity;
                if (host.countdownSeconds > 0) {
                    Message message = new Message();
                    message.what = 1;
                    host.responseHandler.sendMessage(message);
                } else {
                    Message message2 = new Message();
                    message2.what = 2;
                    host.responseHandler.sendMessage(message2);
                }
                break;
            }
            case 2: {
                ForgetPasswordActivity host = (ForgetPasswordActivity) activity;
                if (host.countdownSeconds > 0) {
                    Message message = new Message();
                    message.what = 1;
                    host.countdownHandler.sendMessage(message);
                } else {
                    Message message2 = new Message();
                    message2.what = 2;
                    host.countdownHandler.sendMessage(message2);
                }
                break;
            }
            case 3: {
                RegisterActivity host = (RegisterActivity) activity;
                if (host.countdown > 0) {
                    Message message = new Message();
                    message.what = 1;
                    host.handler.sendMessage(message);
                } else {
                    Message message2 = new Message();
                    message2.what = 2;
                    host.handler.sendMessage(message2);
                }
                break;
            }
            // Any action other than 0 to 3 lands here, so the activity passed must then be a
            // SettingPasswordActivity.
            default: {
                SettingPasswordActivity host = (SettingPasswordActivity) activity;
                if (host.countdown > 0) {
                    Message message = new Message();
                    message.what = 1;
                    host.handler.sendMessage(message);
                } else {
                    Message message2 = new Message();
                    message2.what = 2;
                    host.handler.sendMessage(message2);
                }
                break;
            }
        }
    }
}
