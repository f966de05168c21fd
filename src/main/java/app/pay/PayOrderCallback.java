/*
 * Handles the server's reply to an order request. A JSON body whose return_code is "0" carries an
 * Alipay order string in "status", which is handed to a new AlipayPayRunnable on its own thread,
 * so its result later reaches the same handler as what 1. Cancellation, failure, unparsable bodies
 * and unknown codes post an empty what -1 message. Non-zero flags also turn code "400" and an
 * empty body into toasts posted to the application's handler.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import http.ResultCallback;

import org.json.JSONObject;

import app.util.ToastUtils;

final class PayOrderCallback implements ResultCallback {
    final ShopApi service;
    final Context context;
    final Handler handler;
    /**
     * Selects the reply rules in onSuccess: 0 treats code "400" like any other failure, and any
     * other value shows a toast for it instead.
     */
    public final int flag;
    public PayOrderCallback(ShopApi service, Context context, Handler handler, int flag) {
        this.flag = flag;
        this.service = service;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onCancel() {
        // Both branches post -1, so the flag has no effect on cancellation or failure.
        switch (flag) {
            case 0:
                handler.sendEmptyMessage(-1);
                break;

            default:
                handler.sendEmptyMessage(-1);
                break;
        }
    }

    @Override
    public final void onFail(String s) {
        switch (flag) {
            case 0:
                handler.sendEmptyMessage(-1);
                break;

            default:
                handler.sendEmptyMessage(-1);
                break;
        }
    }

    @Override
    public final void onSuccess(String s) {
        switch (flag) {
            case 0:
                if (!TextUtils.isEmpty(s)) {
                    // The context has to be an Activity because PayTask needs one; the cast sits
                    // outside the try, so a ClassCastException here is not turned into a -1
                    // message.
                    Activity activity = (Activity) context;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // isNull is true both for a missing key and for a JSON null, and both take
                        // the -1 path; a body that is not JSON throws in the constructor and is
                        // caught below, which also posts -1.
                        if (!jsonObject.isNull("return_code")) {
                            String return_code = jsonObject.optString("return_code");
                            if (TextUtils.equals("0", return_code)) {
                                String orderInfo = jsonObject.optString("status");
                                if (!TextUtils.isEmpty(orderInfo)) {
                                    // A separate thread is needed because payV2 blocks;
                                    // AlipayPayRunnable reports back through the same handler with
                                    // what 1.
                                    Runnable payRunnable = new AlipayPayRunnable(activity, handler, orderInfo);
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    // With flag 0 an empty body only shows the toast and no message is sent to the
                    // handler.
                    ToastUtils.show(R.string.no_servier_data, Toast.LENGTH_SHORT);
                }
                break;

            default:
                if (!TextUtils.isEmpty(s)) {
                    Activity activity = (Activity) context;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("return_code")) {
                            String return_code = jsonObject.optString("return_code");
                            if (TextUtils.equals("0", return_code)) {
                                String orderInfo = jsonObject.optString("status");
                                if (!TextUtils.isEmpty(orderInfo)) {
                                    Runnable payRunnable = new AlipayPayRunnable(activity, handler, orderInfo);
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }

                            } else if (return_code != null && "400".equals(return_code)) {
                                // Example: with a non-zero flag, {"return_code":"400"} shows the
                                // not_stroe toast through ToastRunnable(0) and posts nothing to
                                // the callback's own handler.
                                MPREpubReader.getInstance().getHandler().post(new ToastRunnable(0));
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    // Empty body with a non-zero flag: ToastRunnable(1) shows no_servier_data on
                    // the application handler's thread.
                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(1));
                }
                break;
        }
    }
}
