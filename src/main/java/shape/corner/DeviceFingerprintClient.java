/*
 * Sends device fingerprint data and log text to remote services held by the static dataReporter,
 * which must be set before either method runs. reportData copies a log collection into a
 * DataReportRequest and uploads it on a new thread through TaskRunnable. It then polls the static
 * DataReporter.lastResult and maps the result into a fingerprintdata.ActivityClickListener.
 * collectLog encodes text with DisplayUtils.encode, posts it to the bug-track service and reads
 * the reply's success flag.
 */
package shape.corner;

import android.os.Looper;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.StringUtils2;
import app.pay.packet.TaskRunnable;
import report.DataReporter;
import viewutil.DisplayUtils;

public class DeviceFingerprintClient implements fingerprint.ActivityClickListener {

    public static DeviceFingerprintClient instance;

    public static DataReporter dataReporter;

    /**
     * A thread with no looper gets null from myLooper and so returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public fingerprintdata.ActivityClickListener reportData(fingerprintdata.AgreementSpan logCollection) throws InterruptedException {
        DataReportRequest dataReportRequest = new DataReportRequest();
        dataReportRequest.os = logCollection.os;
        dataReportRequest.rpcVersion = logCollection.rpcVersion;
        dataReportRequest.bizType = "1";
        HashMap<String, String> bizData = new HashMap<>();
        dataReportRequest.bizData = bizData;
        bizData.put("apdid", logCollection.apdid);
        dataReportRequest.bizData.put("apdidToken", logCollection.apdidToken);
        dataReportRequest.bizData.put("umidToken", logCollection.umidToken);
        dataReportRequest.bizData.put("dynamicKey", logCollection.dynamicKey);
        dataReportRequest.deviceData = (Map) logCollection.deviceData;

        DataReporter reporter = dataReporter;
        DataReportService dataReportFacade = reporter.dataReportService;
        fingerprintdata.ActivityClickListener ClickItem = null;
        if (dataReportFacade != null) {

            // The result is cleared first, so the poll below waits for an answer to this request
            // rather than for an older one.
            DataReporter.lastResult = null;
            new Thread(new TaskRunnable(reporter, dataReportRequest, 3)).start();
            // poll for the report thread's result for up to 300 seconds
            for (int remaining = 300000; DataReporter.lastResult == null && remaining >= 0; remaining -= 50) {
                // Each pass sleeps 50 ms, so at most 6001 passes run. An interrupt ends the wait
                // by throwing InterruptedException to the caller.
                Thread.sleep(50);
            }

        }
        DataReportResult dataReportResult = DataReporter.lastResult;
        fingerprintdata.ActivityClickListener ActivityClickEvent = new fingerprintdata.ActivityClickListener();
        // A null result makes the method return null rather than an empty object.
        if (dataReportResult != null) {
            ActivityClickEvent.success = dataReportResult.success;
            ActivityClickEvent.resultCode = dataReportResult.resultCode;
            Map<String, String> map = dataReportResult.resultData;
            if (map != null) {
                ActivityClickEvent.apdid = map.get("apdid");
                ActivityClickEvent.apdidToken = map.get("apdidToken");
                ActivityClickEvent.dynamicKey = map.get("dynamicKey");
                ActivityClickEvent.timeInterval = map.get("timeInterval");
                ActivityClickEvent.webrtcUrl = map.get("webrtcUrl");
                ActivityClickEvent.extraData = "";
                String drmSwitch = map.get("drmSwitch");
                // drmSwitch is split by position: "abc" gives drmSwitchFirst a and drmSwitchThird
                // c, and a two-character value sets only the first.
                if (!StringUtils2.isBlank(drmSwitch)) {
                    if (drmSwitch.length() > 0) {
                        ActivityClickEvent.drmSwitchFirst = "" + drmSwitch.charAt(0);
                    }
                    if (drmSwitch.length() >= 3) {
                        ActivityClickEvent.drmSwitchThird = "" + drmSwitch.charAt(2);
                    }
                }
                // apseDegrade is set only when the key exists, so a missing key leaves the field
                // at its default.
                if (map.containsKey("apse_degrade")) {
                    ActivityClickEvent.apseDegrade = map.get("apse_degrade");
                }
            }
            ClickItem = ActivityClickEvent;
        }
        return ClickItem;
    }

    public boolean collectLog(String str) throws JSONException {
        DataReporter reporter = DeviceFingerprintClient.dataReporter;
        // Blank text, no bug-track service, a failed call or a blank reply each return false.
        if (!StringUtils2.isBlank(str)) {
            BugTrackMessageService mobLogCollectionFacade = reporter.bugTrackService;
            if (mobLogCollectionFacade != null) {
                String mobTracelogCollect = null;
                try {
                    mobTracelogCollect = mobLogCollectionFacade.logCollect(DisplayUtils.encode(str));
                } catch (Throwable unused) {
                    // a failed call counts as no response
                }
                if (!StringUtils2.isBlank(mobTracelogCollect)) {
                    // success is cast to Boolean, so a reply that lacks it or holds a non-boolean
                    // value throws instead of returning false.
                    return (Boolean) new JSONObject(mobTracelogCollect).get("success");
                }
            }
        }

        return false;
    }

}
