// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, download-only, not on Maven Central): the speech service; here the platform's text-to-speech, which is always present.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return createUtility(null, null);
    }

    public boolean checkServiceInstalled() {
        return true;
    }

    /** Nothing to download: the platform engine is used. */
    public String getComponentUrl() {
        return "";
    }
}
