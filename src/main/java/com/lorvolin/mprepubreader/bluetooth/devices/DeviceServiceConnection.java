/*
 * Receives the bound BLE service, stores it on the activity and prepares scanning: it initializes
 * the service, lists any cached device, and then, only while the activity is resumed, checks
 * runtime permissions and GPS before starting a scan. Missing permissions are requested, and the
 * scan then continues in PermissionResultCallback. When the service disconnects, the activity's
 * reference to it is cleared.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;

import app.bluetooth.BluetoothBinder;

import java.util.ArrayList;

final class DeviceServiceConnection implements ServiceConnection {

	final BluetoothDevicesActivity activity;
	DeviceServiceConnection(BluetoothDevicesActivity act) {
		activity = act;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.bluetoothService =
				((BluetoothBinder) binder).getService();
		if (activity.bluetoothService != null) {
			activity.bluetoothService.initialize();
			BluetoothDevice device = BluetoothDeviceCache.device();
			if (device != null) {
				activity.addDevice(device);
				activity.connecting = false;
			}

			// A paused activity gets no permission prompt or scan here; the refresh button can
			// start one later.
			if (!activity.resumed) {
			        return;
			}

			ArrayList<IPermission> permissions =
					new ArrayList<>();
			// Android 12 and later need the Bluetooth scan and connect permissions; earlier
			// versions need fine location to scan.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				permissions.add(PermissionLists
						.getBluetoothScanPermission());
				permissions.add(PermissionLists
						.getBluetoothConnectPermission());
			}
			else {
				permissions
						.add(PermissionLists.getAccessFineLocationPermission());
			}

			if (!XXPermissions.isGrantedPermissions(
					activity.context, permissions)) {
				XXPermissions.with(activity)
						.permissions(permissions)
						.request(new PermissionResultCallback(this));

				return;
			}

			boolean gpsReady = BluetoothDevicesActivity
					.ensureGpsEnabled(activity);

			if (gpsReady) {
				activity.bluetoothService.startScan();
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.bluetoothService = null;
	}
}
