// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, download-only, not on Maven Central): a synthesis error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
