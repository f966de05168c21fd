// Stand-in for the Alipay security SDK (com.alipay.tscenter, not on Maven Central): the answer to a device report.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
    public boolean success;
    public String resultCode;
    public String resultData;
}
