/*
 * Screen shown while a device is connected. It is titled with the current book and switches
 * between a connected view and a download-progress view. It registers on the default EventBus in
 * onCreate and unregisters in onDestroy, and onMessageEvent reacts on the main thread to the
 * service's events. Download start and progress events show the progress view, a stop event
 * restores the connected view and closes the popup, book events retitle the screen, and a
 * disconnect closes it. Back dismisses a showing download popup before it finishes the screen.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DownloadPopupWindow;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import org.greenrobot.eventbus.ThreadMode;

import app.bluetooth.BluetoothEvent;

/**
 * 蓝牙已经连接界面
 */
public class BluetoothConnectedActivity extends BaseActivity {
    /**
     * Dismissed by back or by a download stop event.
     */
    private DownloadPopupWindow downloadPopup;
    private BluetoothConnectedActivity activity;
    private EventBus eventBus;
    LinearLayout connectedLayout;
    LinearLayout downloadBookLayout;
    TextView downloadProgressText;
    private TitleBarView titleBar;
    private ReadHistoryEntity readHistory;

    @Override
    public void onBackPressed() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_connected);
        MPREpubReader.getInstance().addActivity(this);
        activity = this;
        titleBar = findViewById(R.id.tbv_bluetooth_connected_title_bar);
        connectedLayout = findViewById(R.id.ll_bluetooth_connected_layout);
        downloadProgressText = findViewById(R.id.tv_download_progress);
        downloadBookLayout = findViewById(R.id.ll_bluetooth_download_book_layout);
        downloadPopup = new DownloadPopupWindow(activity);
        titleBar.resetBackground();
        titleBar.getRightText().setText(R.string.bluetooth_device);
        titleBar.getRightText().setVisibility(View.VISIBLE);

        eventBus = EventBus.getDefault();
        eventBus.register(this);
        CloseClickListener clickListener = new CloseClickListener(activity);
        titleBar.getBackButton().setOnClickListener(clickListener);
        titleBar.getRightText().setOnClickListener(clickListener);
        downloadPopup.setOnDismissListener(new PopupDismissListener(activity));
        handleIntent(getIntent());
    }

    /**
     * setIntent makes getIntent return the newest intent, so a reused screen takes its book from
     * onNewIntent's intent. A missing entity or book name keeps the old title.
     */
    private void handleIntent(Intent intent) {
        setIntent(intent);
        readHistory = (ReadHistoryEntity) getIntent().getSerializableExtra("entity");
        if (readHistory != null && readHistory.bookName != null) {
            titleBar.setTitle("《" + readHistory.bookName + "》");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onMessageEvent(BluetoothEvent event) {
        String name = event.getType();
        if (name.equals("BLUETOOTH_BOOK_DOWNLOAD_MESSAGE_EVENT")) {
            downloadBookLayout.setVisibility(View.VISIBLE);
            connectedLayout.setVisibility(View.GONE);
            downloadProgressText.setText(R.string.default_bluetooth_download_book_progress);
        } else if (name.equals("BLUETOOTH_BOOK_DOWNLOADING_EVENT")) {
            downloadBookLayout.setVisibility(View.VISIBLE);
            connectedLayout.setVisibility(View.GONE);
            // The progress value is formatted into the string resource and a percent sign is
            // appended, so a value of "42" shows the resource text with 42 followed by %.
            downloadProgressText.setText(String.format(getString(R.string.bluetooth_download_book_progress), event.getValue()) + "%");
        } else if (name.equals("BLUETOOTH_UPDATE_DOWNLOAD_BOOK_EVENT")) {
            readHistory = event.getReadHistory();
            if (readHistory != null && readHistory.bookName != null) {
                titleBar.setTitle("《" + readHistory.bookName + "》");
            }
        } else if (name.equals("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT")) {
            connectedLayout.setVisibility(View.VISIBLE);
            downloadBookLayout.setVisibility(View.GONE);
            if (downloadPopup != null && downloadPopup.isShowing()) {
                downloadPopup.dismiss();
            }
        } else if (name.equals("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT")) {
            if (!isDestroyed()) {
                downloadPopup.showAtLocation(((ViewGroup) getWindow()
                                .getDecorView().findViewById(android.R.id.content)).getChildAt(0),
                        Gravity.CENTER, 0, 0);
            }
        } else if (name.equals("BLUETOOTH_OPEN_BOOK_EVENT")) {
            titleBar.setTitle("《" + event.getValue() + "》");
        } else if (name.equals("BLUETOOTH_DEVICE_DISCONNECTED_EVENT")) {
            // Losing the device closes this screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        eventBus.unregister(this);
        MPREpubReader.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
