package pay;

import java.util.Map;

/**
 * Reads the result map that Alipay's PayTask.payV2 returns; "resultStatus" is 9000 paid, 8000
 * pending, 6001 cancelled, anything else failed.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
