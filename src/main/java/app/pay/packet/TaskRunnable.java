/*
 * Runs one of four jobs selected by kind. Kind 0 checks an optional given string, then passes up
 * to four stored statistic records through EpubUtils.verify. Kind 1 runs a command and then opens
 * a ConditionVariable, and kind 2 re-enables a View. Any other kind sends a DataReportRequest and
 * keeps the outcome in DataReporter.lastResult. The two constructors differ only in argument
 * order.
 */
package app.pay.packet;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.View;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import app.settings.AppHelper;
import report.DataReporter;
import record.StatRecord;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class TaskRunnable implements Runnable {
    public final  int kind;
    public final Object target;
    public final  Object arg;

    public TaskRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int k = this.kind;
        switch (k) {
            case 0:
                // For kind 0, arg is the Context and target an optional record string; if that
                // string fails verification, the job stops before any stored record is read.
                Context ctx = (Context) this.arg;
                String eu0 = (String) this.target;
                if (!TextUtils.isEmpty(eu0)) {
                    if (!EpubUtils.verify(ctx, eu0)) {
                        return;
                    }
                }
                // Each pass reads the first stored record under the StatusBarUtils class lock, the
                // lock its record methods hold, then verifies it outside the lock; an empty store
                // or a failed check ends the loop early.
                for (int ii = 0; ii < 4; ii++) {
                    // 取出最早的一条统计记录
                    String eu = null;
                    synchronized (StatusBarUtils.class) {
                        AppHelper.logPair("RecordPref", "stat peek");
                        if (ctx != null) {
                            StatRecord curR = StatusBarUtils.getStatRecord(ctx);
                            if (!curR.records.isEmpty()) {
                                try {
                                    eu = curR.records.entrySet().iterator().next().getValue();
                                } catch (Throwable e) {
                                    AppHelper.logThrowable(e);
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(eu)) {
                        break;
                    }
                    if (!EpubUtils.verify(ctx, eu)) {
                        break;
                    }
                }
                break;
            case 1:
                ConditionVariable open = (ConditionVariable) this.arg;
                Runnable command = (Runnable) this.target;
                try {
                    // The finally opens the condition even when the command throws, so a thread
                    // waiting on it is released, while the exception still propagates.
                    command.run();
                } finally {
                    open.open();
                }
                break;
            case 2:
                ((View) this.target).setEnabled(true);
                break;
            default:

                try {
                    // Any failure, including a ClassCastException from the wrong argument types,
                    // produces a result with success false and the stack trace in resultCode, so
                    // every run of this branch replaces lastResult.
                    DataReporter reporter = (DataReporter) this.arg;

                    DataReportRequest request =  (DataReportRequest) this.target;
                    DataReportResult reportResult = reporter.dataReportService.reportData(request);
                    DataReporter.lastResult = reportResult;
                } catch (Throwable error) {
                    DataReportResult failedResult = new DataReportResult();
                    DataReporter.lastResult = failedResult;
                    failedResult.success = false;
                    StringWriter writer = new StringWriter();
                    error.printStackTrace(new PrintWriter(writer));
                    String resultCode = "static data rpc upload error, " + writer.toString();
                    failedResult.resultCode = resultCode;
                    StringWriter traceWriter = new StringWriter();
                    error.printStackTrace(new PrintWriter(traceWriter));
                    String stackTrace = traceWriter.toString();
                }
                break;
        }
        return;

    }

    /**
     * Sets the same three fields as the first constructor, with the arguments taken as (arg,
     * target, kind).
     */
    public TaskRunnable(Object arg, Object target, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.target = target;
    }

}
