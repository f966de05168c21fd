// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, download-only, not on Maven Central): told when the engine is ready (0 = success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
