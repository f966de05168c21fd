package com.lorvolin.mprepubreader.im.connection;

import android.util.Log;

/**
 * Logs connection failures under the name of the account they happened on.
 */
final class LogManager {
    private LogManager() {
    }

    static void exception(Object owner, Exception e) {
        Log.e("xmpp", String.valueOf(owner), e);
    }
}
