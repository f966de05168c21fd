/*
 * Continues the setup from DeviceServiceConnection after the permission request returns. If any
 * permission was denied, a non-cancelable dialog offers only the settings button; otherwise the
 * GPS check runs and a scan starts.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.hjq.permissions.OnPermissionCallback;
import com.lorvolin.mprepubreader.R;

import java.util.List;

final class PermissionResultCallback implements OnPermissionCallback {

	final DeviceServiceConnection owner;
	PermissionResultCallback(DeviceServiceConnection connection) {
		owner = connection;
	}

	@Override
	public final void onResult(List grantedList, List deniedList) {
		if (!deniedList.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle(R.string.location_permission_ungranted);
			builder.setMessage(R.string.goto_setting_location_permission);
			builder.setPositiveButton(R.string.goto_seeting,
					new GpsSettingsClickListener(owner.activity));
			// With no cancel and one button, the dialog can be left only through settings, which
			// also finishes the activity.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			// The button exists only after show(), so its color is set afterwards.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);

			return;
		}

		if (BluetoothDevicesActivity.ensureGpsEnabled(owner.activity)) {
			owner.activity.bluetoothService.startScan();
		}
	}
}
