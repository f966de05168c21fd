/*
 * Handles ReportDialog's server replies, with its role chosen by type. Type 0 handles a submitted
 * report: what -2 and what -1 show success and failure toasts. For what 0, it reads the JSON
 * string under "result"; return_code 0 shows success and closes the dialog, and any other code
 * shows the reply's status text. Any other type handles the reason-list reply and passes the raw
 * response to parseReportList only when return_code is 0.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class ReportResponseHandler extends Handler {
    public final int type;
    final ReportDialog dialog;

    public ReportResponseHandler(ReportDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message message) {
        int type = this.type;
        ReportDialog dialog = this.dialog;
        switch (type) {
            case 0:
                BaseBundle data = message.getData();
                switch (message.what) {
                    case -2:
                        ToastUtils.show(R.string.report_success, Toast.LENGTH_SHORT);
                        break;
                    case -1:
                        ToastUtils.show(R.string.report_fail, Toast.LENGTH_SHORT);
                        break;
                    case 0:
                        if (data != null) {
                            try {
                                String responseContent = (String) data.get("result");
                                JSONObject json = new JSONObject(responseContent);
                                // A reply with no return_code, or a null one, shows nothing and
                                // leaves the dialog open.
                                if (!json.isNull("return_code")) {
                                    if (json.optInt("return_code") == 0) {
                                        ToastUtils.show(R.string.report_success, Toast.LENGTH_SHORT);
                                        dialog.dismiss();
                                    } else {
                                        String msg = json.optString("status");
                                        ToastUtils.show(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON is only logged, and the user sees no toast.
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;
            default:
                BaseBundle reportData = message.getData();
                // Only what 0 carries a list; messages with any other code are ignored.
                if (message.what == 0 && reportData != null) {
                    try {
                        String responseContent = (String) reportData.get("result");
                        JSONObject json = new JSONObject(responseContent);
                        if (!json.isNull("return_code")) {
                            if (json.optInt("return_code") == 0) {
                                // The whole response string is passed on, because parseReportList
                                // reads the status array from it again.
                                ReportDialog.parseReportList(dialog, responseContent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
