/*
 * Handles taps on device rows. A tap within one second of the previous one, or a tap while a
 * connection is in progress, is refused with a toast. A row in state 2 is disconnected at once;
 * any other row starts connecting to its address.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;
import app.util.ToastUtils;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	final BluetoothDevicesActivity activity;
	DeviceItemClickListener(BluetoothDevicesActivity app) {
		activity = app;
	}
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (DisplayUtils.isFastClick(1000L)) {
			ToastUtils.show(R.string.do_pinfan,
					0);

			return;
		}

		if (activity.connecting) {
			activity.showToast(R.string.bluetooth_connecting);
			return;
		}

		if (((DeviceItem) activity.devices.get(position)).state == 2) {
			// With pendingAddress cleared, later state updates no longer need an address match to
			// mark a row connected.
			activity.pendingAddress = "";

			if (activity.bluetoothService != null) {
				activity.bluetoothService.disconnect();
			}

			((DeviceItem) activity.devices.get(position)).state = 1;

			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}

			return;
		}

		String address = ((DeviceItem) activity.devices.get(position)).address;

		// A row with no address, or an unbound service, makes the tap do nothing; pendingAddress
		// is set before connecting so the connected event can match this row.
		if ((!TextUtils.isEmpty(address))
				&& (activity.bluetoothService != null)) {
			activity.pendingAddress = address;
			activity.bluetoothService.connect(address);
		}
	}
}
