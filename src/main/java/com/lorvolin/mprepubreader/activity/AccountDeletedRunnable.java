/*
 * Posted to the UI thread by DeleteAccountHandler, it calls logoutAndSwitch on the handler's
 * settings activity once account deletion is reported finished.
 */
package com.lorvolin.mprepubreader.activity;

final class AccountDeletedRunnable implements Runnable {
    final DeleteAccountHandler handler;

    AccountDeletedRunnable(DeleteAccountHandler deleteAccountHandler) {
        this.handler = deleteAccountHandler;
    }

    @Override
    public final void run() {
        this.handler.activity.logoutAndSwitch();
    }
}
