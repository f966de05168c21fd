// Stand-in for the old WeChat SDK libammsdk (com.tencent.mm.sdk, never on Maven Central): its logger, handing on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
