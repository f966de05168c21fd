/*
 * Handles messages for a registration dialog in one of three modes, chosen by the tag given at
 * construction. Tag 0 reads a JSON reply to a registration check and either submits the
 * registration with the dialog's phone number and current password or shows a toast. Tag 1 reads a
 * JSON reply to a verification-code request and starts or restarts the dialog's one-second
 * countdown timer. Any other tag handles countdown ticks and the end of the countdown, updating
 * the verification-code view. The countdown state lives in the dialog's countdown, countdownTask
 * and countdownTimer fields, which this handler and the ShelfTimerTask it schedules both use.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class CheckCodeHandler extends Handler {
    public final int tag;
    final RegisterDialog owner;

    public CheckCodeHandler(RegisterDialog dialog, int tag) {
        this.tag = tag;
        this.owner = dialog;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.tag) {
            case 0:
                BaseBundle b = message.getData();
                switch (message.what) {
                    // The what values -2 and -1 are both treated as a failed request and show the
                    // same toast.
                    case -2:
                        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                        break;
                    case -1:
                        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                        break;
                    case 0:
                        if (b != null) {
                            try {
                                // The reply JSON is stored under the "result" key; malformed JSON
                                // is caught below and reported as a request failure.
                                JSONObject dataJson = new JSONObject((String) b.get("result"));
                                // A reply whose return_code is absent or JSON null produces no
                                // message at all.
                                if (!dataJson.isNull("return_code")) {
                                    int code = dataJson.optInt("return_code");
                                    // Code 0 continues to submission, taking the stored phone
                                    // number and the password as typed at this moment. Codes 1 and
                                    // 2 map to fixed messages, and any other code shows the
                                    // server's status text.
                                    if (code == 0) {
                                        RegisterDialog.submitRegistration(owner, owner.phoneNumber,
                                                owner.passwordEdit.getText().toString());
                                    } else if (code == 1) {
                                        ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                                    } else if (code == 2) {
                                        ToastUtils.show(R.string.no_permission, Toast.LENGTH_SHORT);
                                    } else {
                                        ToastUtils.show(dataJson.optString("status"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    default:
                }
                return;
            case 1:
                BaseBundle data = message.getData();
                // The result string is read before what is checked, so it is fetched for failure
                // messages too.
                String result = (String) data.get("result");
                switch (message.what) {
                    case -2:
                        ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                        break;
                    case -1:
                        ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                        break;
                    case 0:
                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("return_code")) {
                                int returnCode = json.optInt("return_code");
                                // Code 1 is a plain failure. Codes 2 and 3 both report that the
                                // previous code has not expired, but only code 3 also resumes the
                                // countdown.
                                if (returnCode == 1) {
                                    ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                                } else if (returnCode == 2) {
                                    ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                                } else if (returnCode == 3) {
                                    // the previous code is still valid; continue its countdown
                                    ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                                    // For code 3 the status field carries the remaining seconds,
                                    // e.g. a status of "45" resumes the countdown at 45.
                                    owner.countdown = Integer.parseInt(json.getString("status"));
                                    owner.countdownTask = new ShelfTimerTask(owner, 2);
                                    owner.countdownTimer = new Timer();
                                    owner.countdownTimer.schedule(owner.countdownTask, 0, 1000);
                                } else if (returnCode == 0) {
                                    // Code 0 shows the status text through setCodeText and
                                    // restarts the countdown at 120 seconds.
                                    owner.setCodeText(json.getString("status"));
                                    owner.countdown = 120;

                                    // Any earlier task and timer are cancelled before being
                                    // replaced, so only one timer drives the shared countdown.
                                    if (owner.countdownTask == null) {
                                        owner.countdownTask = new ShelfTimerTask(owner, 2);
                                    } else {
                                        owner.countdownTask.cancel();
                                        owner.countdownTask = new ShelfTimerTask(owner, 2);
                                    }

                                    if (owner.countdownTimer == null) {
                                        owner.countdownTimer = new Timer();
                                    } else {
                                        owner.countdownTimer.cancel();
                                        owner.countdownTimer = new Timer();
                                    }

                                    // A delay of 0 and a period of 1000 ms give the first tick at
                                    // once and then one tick per second.
                                    owner.countdownTimer.schedule(owner.countdownTask, 0, 1000);
                                }
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                }
                return;
            default:
                // In this mode, what 1 is a countdown tick and what 2 ends the countdown.
                switch (message.what) {
                    case 1:
                        TextView verifyCode = owner.verifyCodeView;
                        // The post-decrement passes the current value and then lowers it by one.
                        // Starting from 120, the passed values run 120, 119 and so on, each
                        // followed by "s".
                        com.lorvolin.epubreader.entity.CommonUtils.appendIntAndShow(new StringBuilder()
                                .append(owner.context.getString(R.string.count_down)), owner
                                .countdown--, "s", verifyCode);
                        break;
                    case 2:
                        // This restores the request text and stops the timer; it relies on
                        // countdownTimer having been created in the tag 1 path.
                        owner.verifyCodeView.setText(owner.context.getString(R.string.get_check_code_next));
                        owner.countdownTimer.cancel();
                        break;
                    default:
                }
                return;
        }
    }
}
