package download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.transfer.WebService;

/**
 * The Wi-Fi transfer panel of MainActivity: shown under the title bar while the WebService runs,
 * it gives the address to open in a browser and follows the WIFI_TRANSFER_* broadcasts
 * (relayed by TransferReceiver). Its close button stops the transfer, or first asks through the
 * pause window (WIFI_TRANSFER_PAUSE) while a file is still being uploaded.
 */
public final class DownloadTask implements View.OnClickListener {
    private final Context context;
    private PopupWindow window;
    private TextView addressText;
    private TextView statusText;
    private BroadcastReceiver transferReceiver;
    private boolean uploading;
    private String fileName;

    public DownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Builds the panel: the address line, a status line and a close button.
     */
    public final void init() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEE333333);
        panel.setPadding(30, 20, 30, 20);
        addressText = new TextView(context);
        addressText.setTextColor(Color.WHITE);
        panel.addView(addressText);
        statusText = new TextView(context);
        statusText.setTextColor(Color.LTGRAY);
        panel.addView(statusText);
        TextView closeText = new TextView(context);
        closeText.setText(android.R.string.cancel);
        closeText.setTextColor(Color.WHITE);
        closeText.setGravity(Gravity.END);
        closeText.setOnClickListener(this);
        panel.addView(closeText);
        window = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(false);
    }

    /**
     * Starts from the idle state: nothing uploaded yet.
     */
    public final void start() {
        uploading = false;
        fileName = null;
    }

    /**
     * Shows the panel below the title bar with the address of the server.
     */
    public final void bindTitleBar(View titleBar) {
        start();
        addressText.setText("http://" + localAddress() + ":" + WebService.PORT);
        statusText.setText("");
        if (!window.isShowing()) {
            window.showAsDropDown(titleBar);
        }
    }

    public final void setTransferReceiver(BroadcastReceiver receiver) {
        this.transferReceiver = receiver;
    }

    /**
     * A file whose upload was cut off is incomplete and must be removed.
     */
    public final boolean shouldDeleteFile() {
        return uploading;
    }

    /**
     * Stops the server, detaches the receiver and hides the panel.
     */
    public final void close() {
        Intent intent = new Intent(context, WebService.class);
        intent.setAction(WebService.ACTION_STOP);
        context.startService(intent);
        if (transferReceiver != null) {
            try {
                context.unregisterReceiver(transferReceiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered.
            }
            transferReceiver = null;
        }
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        start();
    }

    @Override
    public void onClick(View v) {
        if (uploading) {
            context.sendBroadcast(new Intent("WIFI_TRANSFER_PAUSE"));
        } else {
            close();
        }
    }

    public final void onConnected() {
        statusText.setText(addressText.getText());
    }

    public final void onUploading(String name) {
        uploading = true;
        fileName = name;
        statusText.setText(name);
    }

    public final void onStop() {
        uploading = false;
        statusText.setText(context.getString(R.string.upload_fail) + " " + (fileName == null ? "" : fileName));
    }

    public final void onComplete() {
        uploading = false;
        statusText.setText(context.getString(R.string.upload_ok) + " " + (fileName == null ? "" : fileName));
    }

    public final void onDelete(String path) {
        statusText.setText(path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * The phone's IPv4 address on the Wi-Fi network (little-endian int from WifiManager).
     */
    private String localAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
