package com.lorvolin.mprepubreader.im.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Watches connectivity while the chat service runs and reconnects the chat when the network comes
 * back.
 */
public final class NetworkManager {
    private static NetworkManager instance;
    private NetworkState state = NetworkState.available;
    private BroadcastReceiver receiver;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public NetworkState getState() {
        ConnectivityManager manager = (ConnectivityManager) MPREpubReader.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        state = info != null && info.isConnected() ? NetworkState.available : NetworkState.unavailable;
        return state;
    }

    public void onInitialized() {
        if (receiver != null) {
            return;
        }
        getState();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkState old = state;
                if (getState() == NetworkState.available && old == NetworkState.unavailable) {
                    XmppManager.getInstance().forceReconnect();
                }
            }
        };
        MPREpubReader.getInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onClose() {
        if (receiver != null) {
            MPREpubReader.getInstance().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
