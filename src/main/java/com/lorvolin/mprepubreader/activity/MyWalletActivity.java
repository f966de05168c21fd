/*
 * Shows the user's "mili" balance and offers recharge and a recharge-records dialog. loadWallet
 * posts the user id and platform to ShopApi.getBalance with walletHandler. showMiliNumber and
 * showMiliError then replace the progress bar with the balance or "?". A receiver for
 * "com.resh.mili" is registered in onCreate and unregistered in onDestroy. When the network
 * returns and walletLoaded is false, onNetworkConnected repeats the setup and loads again.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.RechargeRecordsDialog;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.FileUtils;
import app.pay.ShopApi;
import app.settings.AppPrefs;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private BroadcastReceiver miliReceiver = new ActivityBroadcastReceiver(this, 14);
    private Handler walletHandler = new ActivityMessageHandler(this, 16);
    /**
     * Checked in onNetworkConnected; while it is false, a reconnect registers the receiver again
     * and reloads the balance.
     */
    boolean walletLoaded;
    private TextView miliNumberView;
    private ProgressBar progressBar;
    private ShopApi walletManager;

    /**
     * Shows the balance text exactly as given and hides the spinner.
     */
    static void showMiliNumber(MyWalletActivity activity, String number) {
        activity.miliNumberView.setText(number);
        activity.miliNumberView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows "?" in place of the balance so the spinner does not keep turning after a failed
     * request.
     */
    static void showMiliError(MyWalletActivity activity) {
        activity.miliNumberView.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        activity.miliNumberView.setText("?");
    }

    /**
     * Sends p_version, user_id and platform "android"; the result is delivered through
     * walletHandler. Each call sends a new request, with no guard against one already pending.
     */
    final void loadWallet() {
        JSONObject params = new JSONObject();

        try {
            params.put("p_version", "1");
            AppPrefs.getInstance().getClass();
            params.put("user_id", AppPrefs.getUserId());
            params.put("platform", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.walletManager.getClass();
        ShopApi.getBalance(params, this.walletHandler);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.recharge_msg:
                // The records dialog opens without a network check, unlike the recharge screen
                // below.
                RechargeRecordsDialog dialog = new RechargeRecordsDialog(this);
                dialog.show();
                break;
            case R.id.recharges:
                // The recharge screen opens only with a network; otherwise a toast is shown.
                if (this.hasNetwork()) {
                    Intent intent = new Intent(this, RechargeActivity.class);
                    this.startActivity(intent);
                } else {
                    this.showToast(R.string.not_notework);
                }
                break;
            case R.id.titlebar_back:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mywallets);
        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
        ((TextView) titleBar.findViewById(R.id.titlebar_text)).setText(R.string.mywallet);
        titleBar.setMidImageVisibility(View.GONE);
        titleBar.setRightTextVisibility(View.GONE);
        this.findViewById(R.id.recharge_msg).setOnClickListener(this);
        this.findViewById(R.id.recharges).setOnClickListener(this);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progerss_mili);
        this.miliNumberView = (TextView) this.findViewById(R.id.mili_number);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.resh.mili");
        // The receiver is registered before the first balance request is sent.
        FileUtils.registerReceiver(this, this.miliReceiver, filter);
        this.walletManager = ShopApi.getInstance();
        this.loadWallet();
    }

    @Override
    protected final void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped and the error only logged.
        try {
            BroadcastReceiver receiver = this.miliReceiver;
            if (receiver != null) {
                this.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public final void onNetworkConnected() {
        if (!this.walletLoaded) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.resh.mili");
            FileUtils.registerReceiver(this, this.miliReceiver, filter);
            this.walletManager = ShopApi.getInstance();
            this.loadWallet();
        }

        super.onNetworkConnected();
    }
}
