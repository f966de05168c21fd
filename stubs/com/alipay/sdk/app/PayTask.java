// Stand-in for the Alipay SDK (com.alipay, not on Maven Central): payment through Alipay is not available here, so every payment answers unpaid (resultStatus
// 6001, cancelled). Only a test may set another answer, through setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testResult;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setTestResult(Map<String, String> result) {
        testResult = result;
    }

    /** For tests only: the order string of the last payment asked for (a test plays the payment service with it). */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        if (testResult != null) return new HashMap<>(testResult);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", String.valueOf(ResultStatus.CANCELED.getStatus()));
        result.put("memo", ResultStatus.CANCELED.getMemo());
        result.put("result", "");
        return result;
    }
}
