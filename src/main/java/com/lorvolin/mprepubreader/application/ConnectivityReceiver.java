/*
 * Routes system broadcasts to either an activity or the application, depending on the type fixed
 * at construction. For an activity it passes on storage mount and removal and network changes as
 * callbacks. For the application it drives the download managers on Wi-Fi changes. On mobile data
 * it pauses downloads and uses a non-cancellable dialog to ask whether to continue. The dialog's
 * two buttons hand the decision to DialogClickListener.
 */
package com.lorvolin.mprepubreader.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.download.DownloadManager;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;

final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Selects the onReceive branch: 0 casts target to BaseActivity and any other value casts it to
     * MPREpubReader, so a mismatched pair fails with ClassCastException on its first handled
     * broadcast.
     */
    public final int type;
    final ContextWrapper target;

    public ConnectivityReceiver(ContextWrapper contextWrapper, int type) {
        super();
        this.type = type;
        this.target = contextWrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // type 0: target is a BaseActivity; otherwise the target is the MPREpubReader application
        switch (this.type) {
            case 0:
                if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
                    ((BaseActivity) this.target).onSDCardMounted();
                    break;
                } else if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED")) {
                    ((BaseActivity) this.target).onSDCardRemoved();
                    break;
                } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    BaseActivity abs = (BaseActivity) this.target;
                    // The first connectivity broadcast seen while isFirstBroadCast is true only
                    // clears the flag and fires no callback; every later one is reported.
                    if (!abs.isFirstBroadCast) {
                        // A null active network means no connection, so only onNetworkDisconnect
                        // fires; otherwise onNetworkConnected runs before onNetworkChanged
                        // receives the type, such as ConnectivityManager.TYPE_WIFI.
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        if (activeNetworkInfo == null) {
                            abs.onNetworkDisconnect();
                        } else {
                            abs.onNetworkConnected();
                            abs.onNetworkChanged(activeNetworkInfo
                                    .getType());
                        }
                    }
                    abs.isFirstBroadCast = false;
                    break;
                }
                // Any other action reaching an activity receiver is ignored.
                break;
            default:
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    // This branch uses the NetworkInfo carried in the intent rather than querying
                    // ConnectivityManager, and ignores broadcasts that lack it.
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                    if (networkInfo == null) {
                        break;
                    } else {
                        // On Wi-Fi, queued network tasks resume on
                        // connect and get a timeout scheduled on disconnect. Other states, such as
                        // CONNECTING, change nothing.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (networkInfo
                                    .getState() == NetworkInfo.State.CONNECTED) {
                                // Wi-Fi events go to the app.download2 manager, while the
                                // mobile-data prompt below works on the separately imported
                                // app.download manager.
                                app.download2.DownloadManager.getInstance().resumeAll();
                            } else if (networkInfo
                                    .getState() == NetworkInfo.State.DISCONNECTED) {
                                app.download2.DownloadManager.getInstance().scheduleTimeout();
                            }
                        }
                        // On mobile data, the prompt appears only if the Wi-Fi-only
                        // preference is on (true when unset) and a download task can run.
                        if (networkInfo
                                .getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            AppPrefs.getInstance();
                            if (AppPrefs.getPrefs().getBoolean("isWiFiDownBook", true)
                                    && DownloadManager.getInstance().hasRunnableTask()) {
                                Log.e("ttt", "onReceive");
                                MPREpubReader reader = (MPREpubReader) this.target;
                                // The dialog is attached to the top activity returned by the
                                // application rather than to the application itself.
                                AlertDialog.Builder builder = new AlertDialog.Builder(reader.getTopActivity());
                                View view = ((LayoutInflater) reader.getSystemService("layout_inflater")).inflate(
                                        R.layout.custom_dialog_layout, null);
                                ((TextView) view.findViewById(R.id.content)).setText(reader.getString(
                                        R.string.download_not_wifi_content));
                                TextView confirmView = (TextView) view.findViewById(R.id.confirm);
                                TextView cancelView = (TextView) view.findViewById(R.id.cancel);
                                confirmView.setText(reader.getString(R.string.continue_1));
                                cancelView.setText(reader.getString(R.string.cancel));
                                AlertDialog dialog = builder.create();
                                // Downloads are paused before the dialog appears, so nothing runs
                                // on mobile data until a button is pressed.
                                DownloadManager.getInstance().pauseAllTasks();
                                confirmView.setOnClickListener(new DialogClickListener(dialog, 0));
                                cancelView.setOnClickListener(new DialogClickListener(dialog, 1));
                                dialog.show();
                                // The custom layout replaces the dialog content after show(), and
                                // setCancelable(false) means only the confirm or cancel button can
                                // close it.
                                dialog.setContentView(view);
                                dialog.setCancelable(false);
                                break;
                            }
                        }
                    }
                    break;
                } else {
                    break;
                }
        }
    }
}
