/*
 * Receives WeChat pay results: the intent from onCreate or onNewIntent goes to an IWXAPI, which
 * calls onResp on this activity. Only type 5 responses are acted on, with a toast for codes 0, -1
 * and -2. Code 0 also broadcasts a RechargeSuccess intent, and other types and codes show nothing.
 */
package com.lorvolin.mprepubreader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvolin.mprepubreader.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent arg0) {
        super.onNewIntent(arg0);

        // Keeps getIntent in step with the newest intent before it is handled.
        setIntent(arg0);
        wxApi.handleIntent(arg0, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        // 5: pay response
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                case 0: {
                    ToastUtils.show(R.string.confim_success, 0);
                    Intent intent = new Intent("RechargeSuccess");
                    sendBroadcast(intent);
                }
                break;

                case -1: {
                    ToastUtils.show(R.string.order_fail, 0);
                }
                break;
                case -2: {
                    ToastUtils.show(R.string.cancl_wxplayer, 0);
                }
                break;
            }
        }

        // This sits outside the switch, so the activity closes after every response, matched or
        // not.
        finish();
    }
}
