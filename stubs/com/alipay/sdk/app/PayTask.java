// Stand-in for the Alipay SDK (com.alipay, not on Maven Central): payment through Alipay is not available here, so every payment answers unpaid (resultStatus
// 6001, cancelled). Only a test may set another answer, through setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (testResult != null) return new HashMap<>(testResult);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", String.valueOf(ResultStatus.CANCELED.getStatus()));
        result.put("memo", ResultStatus.CANCELED.getMemo());
        result.put("result", "");
        return result;
    }
}
