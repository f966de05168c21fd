package report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Holds the Alipay security SDK's report services for one gateway. The SDK's RPC factory is not
 * available, so no service is bound and callers skip the report.
 */
public class DataReporter {
    public static DataReporter instance;
    /** Result of the last report, written by the reporting thread. */
    public static volatile DataReportResult lastResult;

    public DataReportService dataReportService;
    public BugTrackMessageService bugTrackService;
    final Context context;
    final String gateway;

    public DataReporter(Context context, String gateway) {
        this.context = context;
        this.gateway = gateway;
    }
}
