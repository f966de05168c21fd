// Stand-in for the Alipay security SDK (com.alipay.tscenter, not on Maven Central): a device report.
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.HashMap;
import java.util.Map;

public class DataReportRequest {
    public Map<String, String> bizData = new HashMap<>();
    public String bizType;
    public Map<String, String> deviceData;
    public String os;
    public String rpcVersion;
}
