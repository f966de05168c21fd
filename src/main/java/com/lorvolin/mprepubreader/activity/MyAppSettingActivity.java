/*
 * Settings screen whose rows each open their own screen or act on the account: cache clearing,
 * notification switch, account, feedback, about, address, logout and account deletion. onCreate
 * wires the rows to onClick and starts a background worker on cacheBasePath. It registers
 * loginReceiver for "action_refresh_logininfo" and pre-warms a FlutterEngine, cached as
 * "fmFlutterEngine", with a method channel. The delete-account row opens a FlutterActivity on that
 * engine. Dart reports back through the channel, and a successful deletion or a logout ends in
 * logoutAndSwitch. onDestroy unregisters the receiver and tears the engine down unless the Flutter
 * screen may still be open.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.address.AddressActivity;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.reader.notify.NotitySettingActivity;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.account.AccountApi;
import app.audio.FileUtils;
import app.bookclub.BookClubController;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONObject;

public class MyAppSettingActivity extends BaseActivity implements View.OnClickListener {

    TextView clearSizeText;
    Dialog clearDialog;
    LoadingDialog loadingDialog;
    AppPrefs appPrefs;
    String cacheBasePath;
    Handler handler = new ActivityMessageHandler(this, 13);
    private CheckBox notificationCheckBox;
    View exitLayout;
    private View deleteAccountLayout;
    /**
     * Read from the "isLogin" extra, defaulting to true; it decides whether the exit and delete
     * rows show and whether the account and address taps open their screens or go to login.
     */
    boolean loggedIn;
    private FlutterEngine flutterEngine;
    /**
     * True from the delete-account tap until this activity resumes again, that is, while the
     * Flutter screen sits on top of it.
     */
    private boolean flutterScreenOpen;
    /**
     * Both ends of a MethodChannel must use the same name for calls to reach each other.
     */
    private String channelName = "flutter/fmreader";
    private BookClubController bookClubController;
    /**
     * Listens for "action_refresh_logininfo", the same action logoutAndSwitch broadcasts.
     */
    private BroadcastReceiver loginReceiver = new ActivityBroadcastReceiver(this, 11);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_set);
        loggedIn = getIntent().getBooleanExtra("isLogin", true);
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TitleBarView titleBar = findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE,
                getString(R.string.settings));
        // The back button uses an AppSettingClickListener, not this activity's onClick.
        titleBar.getBackButton().setOnClickListener(new AppSettingClickListener(this, 0));
        clearSizeText = findViewById(R.id.clear_text_size);
        exitLayout = findViewById(R.id.set_exit_layout);
        deleteAccountLayout = findViewById(R.id.delete_account_layout);
        exitLayout.setOnClickListener(this);
        if (loggedIn) {
            deleteAccountLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            deleteAccountLayout.setVisibility(View.GONE);
            exitLayout.setVisibility(View.GONE);
        }
        appPrefs = AppPrefs.getInstance();
        notificationCheckBox = findViewById(R.id.notification_checkbox);
        // The switch starts from the "isNotificationShow" preference and is checked when that
        // preference is absent.
        if (appPrefs.getPrefs().getBoolean("isNotificationShow", true)) {
            notificationCheckBox.setChecked(true);
        } else {
            notificationCheckBox.setChecked(false);
        }
        notificationCheckBox.setOnCheckedChangeListener(new NotificationSwitchListener(this));
        findViewById(R.id.account_layout).setOnClickListener(this);
        findViewById(R.id.clear_layout).setOnClickListener(this);
        findViewById(R.id.oppion_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.reader_notify_set_layout).setOnClickListener(this);
        findViewById(R.id.shipping_address_layout).setOnClickListener(this);
        findViewById(R.id.delete_account_layout).setOnClickListener(this);
        MPREpubReader.getInstance().addActivity(this);
        cacheBasePath = AppEnvironment.getCacheBasePath() + MPREpubReader.getInstance().getString(R.string.dir);
        // the size worker reads cacheBasePath, so it starts once that is set
        new BackgroundTaskThread(this, 1).start();
        if (bookClubController == null) {
            bookClubController = new BookClubController(this);
        }
        IntentFilter filter = new IntentFilter("action_refresh_logininfo");
        // Registered through FileUtils.registerReceiver; onDestroy undoes it with
        // unregisterReceiver.
        FileUtils.registerReceiver(this, loginReceiver, filter);

        // The engine is cached under "fmFlutterEngine" so the delete-account tap can open a
        // FlutterActivity on this same warmed engine; onDestroy removes and destroys it unless
        // that FlutterActivity may still be open.
        if (flutterEngine == null) {
            // Instantiate a FlutterEngine.
            flutterEngine = new FlutterEngine(this);

            // Start executing Dart code to pre-warm the FlutterEngine.
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault()
            );
            // Cache the FlutterEngine to be used by FlutterActivity.
            FlutterEngineCache.getInstance().put("fmFlutterEngine", flutterEngine);


            // The channel is built on the engine's binary messenger right after the Dart
            // entrypoint starts, and setInitData sends one JSON string with routeName
            // "deleteAccount", the server root URL, the user name as phoneNumber, the user id, a
            // unificationId and pversion "1".
            MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
            //传递参数给dart侧
            MPREpubReader.getInstance().getApplicationContext();
            AppPrefs appPrefs = AppPrefs.getInstance();
            HashMap initialRouteData = new HashMap();
            initialRouteData.put("routeName", "deleteAccount");
            initialRouteData.put("rootUrl", AppEnvironment.serverUrl);
            initialRouteData.put("phoneNumber", appPrefs.getUserName());
            initialRouteData.put("userId", appPrefs.getUserId());
            // A logged-in user's unificationId comes from the "unificationid" preference, a
            // visitor's from "vistor_unificationid"; both pass through FileUtils.decode.
            if (appPrefs.isLoggedIn()) {
                String uniID = appPrefs.getPrefs().getString("unificationid", "");
                uniID = FileUtils.decode(uniID);
                initialRouteData.put("unificationId", uniID);
            } else {
                String uniID = appPrefs.getPrefs().getString("vistor_unificationid", "");
                initialRouteData.put("unificationId", FileUtils.decode(uniID));
            }
            initialRouteData.put("pversion", "1");
            JSONObject jsonObject = new JSONObject(initialRouteData);
            methodChannel.invokeMethod("setInitData", jsonObject.toString());
            // Calls from Dart: deleteAccountSuc and logout both run logoutAndSwitch, and only
            // deleteAccountSuc answers with success. loginAgain opens LoginActivity and
            // changePassword opens SettingPasswordActivity. Any other method name matches no case
            // and gets no reply.
            methodChannel.setMethodCallHandler(
                    new MethodChannel.MethodCallHandler() {
                        @Override
                        public void onMethodCall(MethodCall call, MethodChannel.Result m) {
                            switch (call.method) {
                                case "deleteAccountSuc":
                                    logoutAndSwitch();
                                    m.success(null);
                                    break;
                                case "logout":
                                    logoutAndSwitch();
                                    break;
                                case "loginAgain":
                                    Intent intent = new Intent(MyAppSettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    break;
                                case "changePassword":
                                    Intent intent1 = new Intent(MyAppSettingActivity.this, SettingPasswordActivity.class);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });

        }
    }

    /**
     * 注销/切换账号
     */
    void logoutAndSwitch() {
        // Logs out, then broadcasts "action_refresh_logininfo", which this screen's own
        // loginReceiver also listens for. It then opens LoginActivity with the "switch_account"
        // extra and finishes this screen.
        AccountApi.logout();
        sendBroadcast(new Intent("action_refresh_logininfo"));
        Intent loginIntent = new Intent(MyAppSettingActivity.this, LoginActivity.class);
        loginIntent.putExtra("switch_account",
                "switch_account");
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here means the Flutter screen on top has closed, so onDestroy may free the
        // engine again.
        flutterScreenOpen = false;
    }

    @Override
    public void onDestroy() {
        // The receiver is nulled after unregistering, so a repeated call skips it; an exception
        // from unregistering is printed and onDestroy carries on.
        try {
            if (loginReceiver != null){
                unregisterReceiver(loginReceiver);
                loginReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        MPREpubReader.getInstance().removeActivity(this);
        //删除账号用到的
        if (flutterEngine != null && !flutterScreenOpen) {
            FlutterEngineCache.getInstance().remove("fmFlutterEngine");
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    /**
     * Shows a full-screen loading dialog, then starts a BackgroundTaskThread with 0 on this
     * activity.
     */
    public void clearCache() {
        loadingDialog = new LoadingDialog(this, R.style.Dialog_Fullscreen,
                getString(R.string.cleanning));
        loadingDialog.show();
        new BackgroundTaskThread(this, 0).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_layout:
                // Builds a confirm dialog from comfirm_dialog; its cancel and confirm texts each
                // get their own AppSettingClickListener.
                clearDialog = new Dialog(MyAppSettingActivity.this, R.style.CustomDialog);
                clearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = LayoutInflater.from(MyAppSettingActivity.this).inflate(
                        R.layout.comfirm_dialog, null);
                TextView comfirmText = view.findViewById(R.id.comfirm_text);
                comfirmText.setText(R.string.comfirm_clean);
                TextView cancels = view.findViewById(R.id.cancel_text);
                cancels.setOnClickListener(new AppSettingClickListener(this, 1));
                TextView suerText = view.findViewById(R.id.sure_text);
                suerText.setOnClickListener(new AppSettingClickListener(this, 2));
                clearDialog.setContentView(view);
                clearDialog.show();
                break;
            case R.id.account_layout:
                if (loggedIn) {
                    startActivity(new Intent(MyAppSettingActivity.this,
                            AccountSafeActivity.class));
                } else {
                    // A logged-out user goes to login with request code 4145, the same code the
                    // address row uses.
                    startActivityForResult(new Intent(MyAppSettingActivity.this,
                            LoginActivity.class), 4145);
                }
                break;
            case R.id.oppion_layout:
                startActivity(new Intent(MyAppSettingActivity.this,
                        FeedBackActivity.class));
                break;
            case R.id.about_layout:
                startActivity(new Intent(MyAppSettingActivity.this, AboutActivity.class));
                break;
            case R.id.reader_notify_set_layout:
                startActivity(new Intent(MyAppSettingActivity.this, NotitySettingActivity.class));
                break;
            case R.id.shipping_address_layout:
                if (loggedIn) {
                    startActivity(new Intent(MyAppSettingActivity.this, AddressActivity.class));
                } else {
                    startActivityForResult(new Intent(MyAppSettingActivity.this,
                                    LoginActivity.class),
                            4145);
                    // In the logged-out case, the address row also shows the first_login toast.
                    ToastUtils.show(R.string.first_login, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.set_exit_layout:
                logoutAndSwitch();
                break;
            case R.id.delete_account_layout:
                // Set before starting, so an onDestroy while the Flutter screen is up leaves the
                // engine alone; withCachedEngine reuses the engine warmed in onCreate.
                flutterScreenOpen = true;
                startActivity(FlutterActivity.withCachedEngine("fmFlutterEngine").build(this));
            default:
                break;
        }
    }
}
