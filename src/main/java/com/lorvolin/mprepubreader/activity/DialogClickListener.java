package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.R;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import http.ResultCallback;
import toast.ToastUtils;

final class DialogClickListener implements ResultCallback {

    public final int mode;
    final ForgetPasswordActivity activity;

    public DialogClickListener(ForgetPasswordActivity forgetPasswordActivity, int mode){
        this.mode = mode;
        this.activity = forgetPasswordActivity;
    }

    @Override
    public final void onCancel()
    {
        switch(mode){
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = activity;
                forgetPasswordActivity.sendCodeButton.setClickable(true);
                ToastUtils.show(forgetPasswordActivity.getString(R.string.check_code_fail));
                break;

            default :

        }
    }

    @Override
    public final void onFail(String responseString)
    {
        switch(mode){
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = activity;
                forgetPasswordActivity.sendCodeButton.setClickable(true);
                ToastUtils.show(forgetPasswordActivity.getString(R.string.check_code_fail));
                break;

            default :
                activity.showToast(activity.getString(R.string.net_exception));
        }
    }

    @Override
    public final void onSuccess(String responseString)
    {
        switch (mode) {
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = activity;
                try
                {
                    JSONObject jSONObject1 = new JSONObject(responseString);
                    if (!jSONObject1.isNull("return_code"))
                    {
                        int return_code = jSONObject1.optInt("return_code");
                        if (return_code == 1)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.get_checkcode_fail));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                        if (return_code == 2 || return_code == 101)
                        {
                            forgetPasswordActivity.showToast(forgetPasswordActivity.getString(R.string.no_register_account));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                        if (return_code == 3)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.code_hasnot_expired));
                            int second = Integer.parseInt(jSONObject1.getJSONObject("status").getString("rest_second"));
                            forgetPasswordActivity.countdownSeconds = second;
                            forgetPasswordActivity.countdownTask = new DelayedMessageTask(forgetPasswordActivity, 2);
                            forgetPasswordActivity.countdownTimer = new Timer();
                            forgetPasswordActivity.countdownTimer.schedule(forgetPasswordActivity.countdownTask, 0L, 1000L);
                        } else
                        if (return_code == 0)
                        {
                            String code = jSONObject1.getJSONObject("status").getString("code");
                            forgetPasswordActivity.checkCodeEdit.setText(code);
                            forgetPasswordActivity.countdownSeconds = 120;
                            forgetPasswordActivity.countdownTask = new DelayedMessageTask(forgetPasswordActivity, 2);
                            forgetPasswordActivity.countdownTimer = new Timer();
                            forgetPasswordActivity.countdownTimer.schedule(forgetPasswordActivity.countdownTask, 0L, 1000L);
                        } else
                        if (return_code == 4002)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.registered));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        } else
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.get_checkcode_fail));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                    }
                }
                catch (JSONException jSONException)
                {
                    jSONException.printStackTrace();
                }
                break;
            default :
                ForgetPasswordActivity forgetPasswordActivity1 = activity;
                try
                {
                    JSONObject jSONObject = new JSONObject(responseString);
                    if (!jSONObject.isNull("return_code"))
                    {
                        int return_code = jSONObject.optInt("return_code");
                        if (return_code == 0)
                        {
                            forgetPasswordActivity1.onCodeVerified();
                        }
                        if (return_code == 202)
                        {
                        	forgetPasswordActivity1.showToast(forgetPasswordActivity1.getString(R.string.not_equal_verification));
                        }
                    }
                }
                catch (JSONException jSONException)
                {
                    jSONException.printStackTrace();
                }
        }
    }
}
