/*
 * Home recommendation tab that shows a market web page in a ProgressWebView, with search, scan and
 * pen entry points. onCreateView inflates and keeps the root view. onViewCreated looks up the
 * views, wires RecommendClickListener actions and registers the bluetooth launcher.
 * onActivityCreated configures caching and JavaScript on the web view, loads the gateway page and
 * builds the bluetooth popup. Listeners in this package read bluetoothPopup and bluetoothLauncher
 * directly, so both must be set before their clicks arrive. onDestroyView detaches and destroys
 * the web view and drops the root view.
 */
package com.lorvolin.mprepubreader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bookshelf.BluetoothResultHandler;
import app.settings.AppEnvironment;

import android.support.mdroid.cache.CacheDirectoryUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.bluetooth.devices.BluetoothDevicesActivity;
import com.lorvolin.mprepubreader.book.JavaScriptInterface;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressWebView;
import com.tencent.smtt.sdk.WebSettings;

import androidx.activity.result.contract.ActivityResultContracts;
import viewutil.DisplayUtils;

/**
 * 首页-推荐-webfragment
 */
public class RecommendWebFragment extends BaseFragment
{
    public static final int DEFAULT_INDEX = 0;

    private FrameLayout webviewContainer;

    /**
     * Package-private so the listener classes in this package can reach the fragment's views and
     * state.
     */
    ProgressWebView webView;

    RelativeLayout loadMoreView;

    String url;

    /**
     * Full-screen popup asking to turn bluetooth on. It is created in onActivityCreated, so the
     * clicks and keys that use it rely on that having run.
     */
    PopupWindow bluetoothPopup;

    /**
     * Reset to false each time the view is created.
     */
    boolean bluetoothRequested = false;

    /**
     * Registered in onViewCreated and used by action 3 to request enabling bluetooth.
     */
    ActivityResultLauncher<Intent> bluetoothLauncher;

    private View penImage;

    private View rootView;

    private View titleView;

    /**
     * Three outcomes: with no default adapter, the pen notice dialog is shown; with bluetooth off,
     * the popup is shown; with bluetooth on, the device list opens directly.
     */
    static void openBluetooth(RecommendWebFragment fragment)
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
            new AlertDialog.Builder(fragment.context).setTitle(R.string.pen_notice).setMessage(R.string.pen_notice_content).setPositiveButton(R.string.pen_notice_content_confirm, null).create().show();
        }
        else if (!bluetoothAdapter.isEnabled())
        {
            // The popup is centered over the pen icon's window.
            fragment.bluetoothPopup.showAtLocation(fragment.penImage, Gravity.CENTER, 0, 0);
        }
        else
        {
            fragment.startActivity(new Intent(fragment.context, BluetoothDevicesActivity.class));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // 支持HTML缓存加载
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The database and app caches share one webcache folder under the app's private cache
        // directory.
        String cacheDirPath = MPREpubReader.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath() + "/webcache";
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 启用webview的缩放功能
        webSettings.setBuiltInZoomControls(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置缓存模式
        if (DisplayUtils.isNetworkAvailable(context))
        {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new PositionClickListener(this));
        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient());
        // Pages can call into Java under the names native_route and errorClick; onDestroyView
        // removes both names again.
        webView.addJavascriptInterface(new JavaScriptInterface(), "native_route");
        webView.addJavascriptInterface(new PreviewCallback(this), "errorClick");
        // The page address is built from AppEnvironment.apiGatewayUrl and the /fm-market path, and
        // it is kept in url.
        url = CacheDirectoryUtils.appendAndBuild(new StringBuilder(), AppEnvironment.apiGatewayUrl, "/fm-market");
        webView.loadUrl(url);
        // 蓝牙
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View startSetBluetooth = layoutInflater.inflate(R.layout.window_open_bluetooth, null);
        RelativeLayout openBluetooth = startSetBluetooth.findViewById(R.id.rl_open_bluetooth);
        TextView setBluetooth = startSetBluetooth.findViewById(R.id.tv_set_bluetooth);
        // Match-parent size makes the popup cover the screen. Being focusable lets it receive key
        // events, including back through PopupKeyListener, and outside touches do not dismiss it.
        bluetoothPopup = new PopupWindow(startSetBluetooth, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bluetoothPopup.setFocusable(true);
        bluetoothPopup.setOutsideTouchable(false);
        // Action 3 on the settings text requests bluetooth; action 4 on the surrounding layout
        // only closes the popup.
        setBluetooth.setOnClickListener(new RecommendClickListener(this, 3));
        openBluetooth.setOnClickListener(new RecommendClickListener(this, 4));
        openBluetooth.setOnKeyListener(new PopupKeyListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 dismisses the popup either way. Success opens the device list, and
        // cancellation shows a failure toast.
        if (requestCode == 1)
        {
            bluetoothPopup.dismiss();
            if (resultCode == Activity.RESULT_OK)
            {
                startActivity(new Intent(context, BluetoothDevicesActivity.class));
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                showToastResource(R.string.open_bluetooth_failed);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The root view is inflated once per view lifecycle and released in onDestroyView.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.recommend_webview, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Teardown order: remove the JavaScript names and the clients first, stop loading, detach
        // the view from its container, and only then destroy it.
        if (webView != null)
        {
            webView.removeJavascriptInterface("native_route");
            webView.removeJavascriptInterface("errorClick");
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.stopLoading();
            webviewContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up from rootView, the same view this method receives.
        webviewContainer = rootView.findViewById(R.id.fl_webview_container);
        webView = rootView.findViewById(R.id.webviews);
        webView.setVerticalScrollBarEnabled(false);
        titleView = rootView.findViewById(R.id.title);
        getActivity().getResources();
        loadMoreView = rootView.findViewById(R.id.load_more_view);
        // 蓝牙
        bluetoothRequested = false;
        View searchLayout = rootView.findViewById(R.id.search_input);
        searchLayout.setOnClickListener(new RecommendClickListener(this, 0));
        View scanningLayout = rootView.findViewById(R.id.sacn_layout);
        scanningLayout.setOnClickListener(new RecommendClickListener(this, 1));
        penImage = rootView.findViewById(R.id.open_pen);
        penImage.setOnClickListener(new RecommendClickListener(this, 2));
        // Registered on each view creation. BluetoothResultHandler receives the result of the
        // enable request launched by action 3.
        bluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BluetoothResultHandler(this));
    }
}
