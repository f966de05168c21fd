/*
 * Positive button of the permission-denied dialog: opens the app's permission settings screen and
 * finishes the device list activity.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;

final class GpsSettingsClickListener implements DialogInterface.OnClickListener {

	final BluetoothDevicesActivity activity;
	GpsSettingsClickListener(BluetoothDevicesActivity app) {
		activity = app;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		XXPermissions.startPermissionActivity(activity);
		activity.finish();
	}
}
