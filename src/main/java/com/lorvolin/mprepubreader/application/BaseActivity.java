/*
 * Base activity shared by the app's screens. onCreate registers a receiver for connectivity and
 * media mount or removal broadcasts. onDestroy unregisters it, then either cancels or only clears
 * pending HttpClient2 requests depending on a flag, and removes the activity from the
 * application's activity list. The class also carries night-mode state read from preferences,
 * which setMask applies to a mask layer and to window brightness. It styles the status bar on
 * start and on focus, offers an optional cutout full-screen layout, and provides helpers for
 * toasts, visibility and starting activities.
 */
package com.lorvolin.mprepubreader.application;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.audio.FileUtils;
import app.pay.packet.StatusBarUtils;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import http.HttpClient2;

import com.lorvolin.mprepubreader.R;

public class BaseActivity extends FragmentActivity {
    public static final int NO_FLAGS = 0;
    /**
     * Decides between HttpClient2.cancelAll and clearPending in onDestroy; the hook below sets it
     * to true during onCreate.
     */
    protected boolean isCancelHttpTaskOnDestory;
    /**
     * Brightness on the 0 to 255 scale, filled by getNeightModeData and applied by setMask.
     */
    public int neightBrightness;
    public boolean neightMode;
    /**
     * Set to true once onCreate has registered the receiver.
     */
    boolean isFirstBroadCast = false;
    /**
     * When false, onStart and onWindowFocusChanged skip the status bar styling.
     */
    public boolean isDoStyle = true;

    private BroadcastReceiver sysActionReceiver = new ConnectivityReceiver(this, 0);

    /**
     * Returns the argument unchanged, or throws NullPointerException when it is null.
     */
    public <T> T checkNotNull(T t) {
        if (t != null) {
            return t;
        }
        throw new NullPointerException();
    }

    public void exit() {
        MPREpubReader.getInstance().exitApp();
    }

    /**
     * Must run before setMask, or setMask works with stale night-mode values.
     */
    public void getNeightModeData() {
        boolean nightMode;
        AppPrefs.getSingleton().getClass();
        // Only reader background 4 turns night mode on; every other value turns it off.
        switch (AppPrefs.getReaderBackground()) {
            case 4:
                nightMode = true;
                break;
            default:
                nightMode = false;
                break;
        }
        this.neightMode = nightMode;
        AppPrefs.getSingleton().getClass();
        // MODE_MULTI_PROCESS re-reads values written by other processes.
        SharedPreferences sharedPreferences = MPREpubReader.getInstance().getSharedPreferences("epubreader_setting", MODE_MULTI_PROCESS);
        // A missing preferences object or a missing key both give brightness 0.
        this.neightBrightness = sharedPreferences != null ? sharedPreferences.getInt("neightbrightness", 0) : 0;
    }

    /**
     * Applies a default Configuration to the resources on every call, so values such as the user's
     * font scale are reset to their defaults for this activity.
     */
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Any active network counts; a null network info means there is none.
     */
    public boolean hasNetwork() {
        return ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo() != null;
    }

    /**
     * Only the "mounted" state counts; read-only mounts and every other state give false.
     */
    public boolean hasSDCard() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return false;
        }
        return true;
    }

    /**
     * This registration pairs with unregisterReceiver in onDestroy; the two must stay matched,
     * because unregistering a receiver that was never registered throws.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        FileUtils.registerExportedReceiver(this, this.sysActionReceiver, intentFilter);
        this.isFirstBroadCast = true;
        // Called last, so a subclass override decides the flag after the base setup.
        onSetHttpTaskCancelOnDestory();
    }

    protected void onDestroy() {
        unregisterReceiver(this.sysActionReceiver);
        super.onDestroy();
        // With the flag true, every HttpClient2 request is cancelled; otherwise only clearPending
        // is called.
        if (this.isCancelHttpTaskOnDestory) {
            HttpClient2.cancelAll();
        } else {
            HttpClient2.clearPending();
        }
        MPREpubReader.getInstance().removeActivity(this);
    }

    /**
     * Subclasses can override this to choose another default; setHttpTaskCancelOnDestory changes
     * the flag later.
     */
    protected void onSetHttpTaskCancelOnDestory() {
        this.isCancelHttpTaskOnDestory = true;
    }

    protected void onStart() {
        super.onStart();
        if (this.isDoStyle) {
            StatusBarUtils.setStatusBar(this);
        }
    }

    /**
     * Reapplies the status bar style each time the window gains focus, in addition to onStart.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.isDoStyle && hasFocus) {
            StatusBarUtils.setStatusBar(this);
        }
    }

    public void setActScreenBrightness(int brightness) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Maps 0 to 255 onto the window's 0.0 to 1.0 brightness scale; for example, 128 gives
        // about 0.502.
        attributes.screenBrightness = ((float) brightness) / 255.0f;
        getWindow().setAttributes(attributes);
    }
    /**
     * Lets the layout extend under the system bars and, on Android 9 and later, into the
     * short-edge cutout area. It then makes the status bar transparent and installs
     * CutoutInsetsListener, so the content receives the cutout's top safe inset.
     */
    protected void setupCutoutAndFullScreen() {
        Window window = getWindow();
        boolean isFullScreenFlagSet = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
        if (!isFullScreenFlagSet) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new CutoutInsetsListener(this));
        }
        // Rechecks the flag after the window changes and logs the result under CUTOUT_ADAPT.
        boolean isEffective = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
        Log.d("CUTOUT_ADAPT", "FLAG_LAYOUT_NO_LIMITS 是否生效：" + isEffective);
    }

    public void setHttpTaskCancelOnDestory(boolean cancel) {
        this.isCancelHttpTaskOnDestory = cancel;
    }

    /**
     * Needs a view with id mask_layer in the current layout; otherwise findViewById returns null
     * and the visibility call throws. Night mode shows the mask and applies neightBrightness.
     */
    public void setMask() {
        View findViewById = findViewById(R.id.mask_layer);
        if (this.neightMode) {
            findViewById.setVisibility(View.VISIBLE);
            setActScreenBrightness(this.neightBrightness);
            return;
        }
        findViewById.setVisibility(View.GONE);
    }

    /**
     * true maps to VISIBLE and false to GONE.
     */
    public <T extends View> void setVisibility(@NonNull T view, @NonNull boolean visible) {
        // Both branches call the int overload, which skips the call when the view already has that
        // visibility.
        if (visible) {
            setVisibility(view, View.VISIBLE);
        } else {
            setVisibility(view, View.GONE);
        }
    }

    public void onNetworkChanged(int i) {
    }

    public void onNetworkConnected() {
    }

    public void onNetworkDisconnect() {
    }

    public void onSDCardMounted() {
    }

    public void onSDCardRemoved() {
    }

    public void showToast(int resId) {
        ToastUtils.show(resId, Toast.LENGTH_SHORT);
    }

    public void showToat(String text, int duration) {
        ToastUtils.showToastWithText(duration, text);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * A null bundle starts the activity with no extras; requestCode is returned to this activity's
     * onActivityResult.
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }

    public void showToat(int resId, int duration) {
        ToastUtils.show(resId, duration);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Visibility is set only when it differs from the current value.
     */
    public <T extends View> void setVisibility(@NonNull T view, @NonNull int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
