/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the current intent to an IWXAPI,
 * which calls back onReq or onResp on this activity. onResp acts on the response code. On success,
 * an auth response (type 1) has its token broadcast to this app's own package and a type 2
 * response shows a toast. Codes -2 and -4 and any other code each show their own message. Each of
 * these paths then finishes the activity.
 */
package com.lorvolin.mprepubreader.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.util.ToastUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHttpTaskCancelOnDestory(false);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected final void onNewIntent(Intent arg0) {
        super.onNewIntent(arg0);

        // setIntent makes later getIntent calls return this newer intent instead of the launch
        // intent.
        setIntent(arg0);
        wxApi.handleIntent(arg0, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case 0:
            {
                // A success whose type is neither 1 nor 2 matches no branch and leaves the
                // activity open.
                if (resp.getType() == 1) {
                    SendAuth.Resp response = (SendAuth.Resp)resp;

                    // setPackage restricts the broadcast to receivers inside this app, keeping the
                    // token within it.
                    Intent intent = new Intent("com.login.weixinauth");
                    intent.setPackage(getPackageName());
                    intent.putExtra("token", response.token);
                    sendBroadcast(intent);

                    finish();
                } else if (resp.getType() == 2) {
                    ToastUtils.show(R.string.weixin_shell, 0);

                    finish();
                }
            }
            break;

            case -2:
            {
                ToastUtils.show(R.string.errcode_cancel, 0);

                finish();
            }
            break;

            case -4:
            {
                ToastUtils.show(R.string.errcode_deny, 0);

                finish();
            }
            break;

            default:
            {
                ToastUtils.show(R.string.errcode_unknown, 0);

                finish();
            }
            break;
        }
    }

}
