// Stand-in for the Alipay security SDK (com.alipay.tscenter, not on Maven Central): the log collection service.
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String message);
}
