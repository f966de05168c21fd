/*
 * Screen that lists nearby Bluetooth devices whose names start with "mpr", binds to the BLE
 * service, and tracks a connection state for each row. Service events arrive on the main thread
 * through the event bus and change the shared devices list, which the adapter draws after each
 * notifyDataSetChanged. The listener classes in this package read and write this activity's
 * package-private fields, such as devices, connecting, pendingAddress and bluetoothService. The
 * resumed flag decides whether a connect event opens the connected screen and whether binding
 * starts a scan.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.bluetooth.BleBluetoothService;
import com.lorvolin.mprepubreader.bluetooth.BluetoothConnectedActivity;

import app.bluetooth.BluetoothEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothDevicesActivity extends BaseActivity {

	/**
	 * Set to 0 in the static block; this is the row updated when an event carries no named device,
	 * and where the name search starts.
	 */
	public static final int	DEFAULT_INDEX;

	BluetoothDevicesActivity					context;
	private ServiceConnection		serviceConnection;
	private TextView				refreshText;
	private TextView				backButton;

	private ProgressBar				progressBar;
	ArrayList						devices;
	private ListView				deviceList;
	DeviceListAdapter				adapter;
	BleBluetoothService	bluetoothService;
	/**
	 * Address of the row last tapped to connect; it is null before any tap and "" after a tapped
	 * disconnect, and TextUtils.isEmpty treats both as no pending tap.
	 */
	String pendingAddress;
	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed;
	/**
	 * Set by the connecting event and cleared by most other events; while it is true, row taps are
	 * refused and rows are drawn with the spinner.
	 */
	boolean connecting = false;

	static boolean ensureGpsEnabled(BluetoothDevicesActivity act) {
		boolean flag = true;

		// Below Android P the check is skipped and scanning is always allowed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return true;
		}

		LocationManager manager = (LocationManager) act.getSystemService(
				LOCATION_SERVICE);

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			flag = false;
		}

		if (!flag) {
			Toast.makeText(act, R.string.un_open_gps_server,
					Toast.LENGTH_LONG)
					.show();
		}

		return flag;
	}
	/**
	 * Skips devices with no name and devices whose trimmed name already has a row, so duplicates
	 * are matched by name, not by address; two devices sharing a name show as one row.
	 */
	final void addDevice(BluetoothDevice device) {
		if (TextUtils.isEmpty(device.getName())) {
			return;
		}

		boolean handled = false;

		if (devices.size() != 0) {
			for (int index = 0; index < devices.size(); ++index) {
				if (device.getName().trim()
						.equals(
								((DeviceItem) devices.get(index)).name)) {
					handled = true;

					break;
				}
			}
		}

		if (handled) {
			return;
		}

		DeviceItem item = new DeviceItem();
		item.name = device.getName().trim();

		// Example: with connecting false and the reflected check true the row gets 2; with
		// connecting true it gets 3 whatever the device reports; otherwise 1.
		if ((!connecting)
				&& (isDeviceConnected(device))) {
			item.state = 2;
		}
		else if (connecting) {
			item.state = 3;
		}
		else {
			item.state = 1;
		}

		item.address = device.getAddress();
		// The list is shown once the first item arrives.
		deviceList.setVisibility(View.VISIBLE);
		devices.add(item);
		adapter.notifyDataSetChanged();
	}

	// BluetoothDevice.isConnected is a hidden API, so it is called through reflection.
	private static boolean isDeviceConnected(BluetoothDevice device) {
		boolean flag = false;

		// If the lookup or the call throws, including for a null device, the exception is printed
		// and false is returned.
		try {
			Method method = BluetoothDevice.class.getDeclaredMethod("isConnected",
					(Class[]) null);

			if (method != null) {
				flag = (Boolean) method.invoke(device, (Object[]) null);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		return flag;
	}
	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_bluetooth_devices);
		context = this;
		EventBus.getDefault()
				.register(this);
		backButton = (TextView) findViewById(R.id.iv_mine_devices_back);
		TextView findMoreDevicesText = (TextView) findViewById(
				R.id.tv_other_devices_title);
		progressBar = (ProgressBar) findViewById(
				R.id.pb_other_devices_progress);
		refreshText = (TextView) findViewById(
				R.id.tv_other_devices_refresh);
		RelativeLayout otherDevicesLayout = (RelativeLayout) findViewById(
				R.id.rl_other_devices_layout);
		deviceList = (ListView) findViewById(
				R.id.lv_other_devices_list);
		TextView texts = (TextView) findViewById(
				R.id.tv_bluetooth_notice);

		// Reuses an existing list but empties it, so the adapter always starts with no rows.
		if (devices == null) {
			devices = new ArrayList();
		}
		else {
			devices.clear();
		}

		adapter = new DeviceListAdapter(context,
				devices);
		deviceList.setAdapter(adapter);
		serviceConnection = new DeviceServiceConnection(this);
		backButton.setOnClickListener(new ActivityClickListener(this,0));
		refreshText.setOnClickListener(
				new ActivityClickListener(this,1));
		deviceList.setOnItemClickListener(
				new DeviceItemClickListener(this));
		Intent service = new Intent(context,
				BleBluetoothService.class);
		// Flag 1 is BIND_AUTO_CREATE, so binding creates the service if needed;
		// DeviceServiceConnection then initializes it and may start a scan.
		bindService(service, serviceConnection, 1);
	}
	@Override
	protected final void onDestroy() {
		// Unbinding happens before unregistering from the event bus.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}

		EventBus.getDefault()
				.unregister(this);
		super.onDestroy();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BluetoothEvent event) {
		String tag = event.getType();

		// Every tag resets connecting except the scan-start, connecting and adapter-level
		// disconnect events.
		if (tag.equals(
				"BLUETOOTH_DEVICE_START_SCAN_EVENT")) {
			refreshText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else if (tag.equals(
				"BLUETOOTH_DEVICE_STOP_SCAN_EVENT")) {
			refreshText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			connecting = false;
			// Refreshes the row of a named "mpr" device; an event without a device refreshes the
			// first row instead, and a device with any other name changes nothing.
			BluetoothDevice device = event.getDevice();
			if (device != null) {
				String name = device.getName();

				if ((!TextUtils.isEmpty(name))
						&& (name.toLowerCase().trim()
						.startsWith("mpr"))) {
					updateDeviceState(device, false);
				}
			}
			else {
				updateDeviceState(null, false);
			}
		}
		else if (tag.equals(
				"BLUETOOTH_DEVICE_FIND_EVENT")) {
			connecting = false;
			BluetoothDevice device = event.getDevice();
			if (device != null) {
				String name = device.getName();

				if ((!TextUtils.isEmpty(name))
						&& (name.toLowerCase().trim()
						.startsWith("mpr"))) {
					addDevice(device);
				}
			}
		}
		else if (tag.equals(
				"BLUETOOTH_DEVICE_CONNECTING_EVENT")) {
			connecting = true;
			updateDeviceState(event.getDevice(), true);
		}
		else if (tag.equals(
				"BLUETOOTH_DEVICE_CONNECTED_EVENT")) {
			connecting = false;
			updateDeviceState(event.getDevice(), true);
			// Caching here lets the next visit list this device as soon as the service binds.
			BluetoothDeviceCache.saveCache(
					event.getDevice());

			// Only a resumed activity opens the connected screen; a paused one still updates the
			// row and the cache.
			if (resumed) {
				startActivity(new Intent(this, BluetoothConnectedActivity.class));
			}
		}
		else if (tag.equals(
				"BLUETOOTH_DEVICE_DISCONNECTED_EVENT")) {
			connecting = false;
			// Removing the cache keeps a disconnected device from being listed at once on the next
			// visit.
			BluetoothDeviceCache.clearCache();
			updateDeviceState(event.getDevice(), false);
		}
		else if (tag.equals(
				"BLUETOOTH_DISCONNECTED_EVENT")) {
			// Only asks the service to disconnect; no row state changes here.
			bluetoothService.disconnect();
		}
	}
	@Override
	protected final void onPause() {
		super.onPause();
		resumed = false;
	}
	@Override
	protected final void onResume() {
		super.onResume();
		resumed = true;
	}
	/**
	 * A null or unnamed device updates row DEFAULT_INDEX using fromConnect; a named device updates
	 * the first row whose name equals its trimmed name, and if none matches the list stays as it
	 * is but is still redrawn.
	 */
	private void updateDeviceState(BluetoothDevice device, boolean fromConnect) {
		if ((device == null) || (TextUtils.isEmpty(device.getName()))) {
			if (devices.size() > DEFAULT_INDEX) {
				if (devices.size() <= DEFAULT_INDEX) {
					adapter.notifyDataSetChanged();

					return;
				}

				DeviceItem item = (DeviceItem) devices.get(
						DEFAULT_INDEX);

				// With no pending tap, a connect-side event marks the first row connected. With a
				// pending tap, it does so only when the row's address equals pendingAddress, e.g.
				// both "A"; otherwise connecting or a connected device gives 3 and anything else
				// gives 1.
				if (TextUtils.isEmpty(pendingAddress)) {
					if (fromConnect) {
						item.state = 2;
					}
					else if ((connecting)
							|| (isDeviceConnected(device))) {
						item.state = 3;
					}
					else {
						item.state = 1;
					}
				}
				else if ((fromConnect)
						&& (!TextUtils.isEmpty(item.address))
						&& (pendingAddress.equals(item.address))) {
					item.state = 2;
				}
				else if ((connecting)
						|| (isDeviceConnected(device))) {
					item.state = 3;
				}
				else {
					item.state = 1;
				}

				adapter.notifyDataSetChanged();
			}

			return;
		}

		if (devices.size() <= DEFAULT_INDEX) {
			return;
		}

		for (int index = DEFAULT_INDEX;
		     index < devices.size(); ++index) {
			DeviceItem item = (DeviceItem) devices.get(
					index);

			if (!device.getName().trim()
					.equals(item.name)) {
				continue;
			}

			// For a named device the reflected check decides the connected state: with no pending
			// tap, connected gives 2, else connecting gives 3, else 1; with a pending tap, 2 also
			// needs the row's address to match pendingAddress.
			if (TextUtils.isEmpty(pendingAddress)) {
				if (isDeviceConnected(device)) {
					item.state = 2;
				}
				else if (connecting) {
					item.state = 3;
				}
				else {
					item.state = 1;
				}
			}
			else if ((isDeviceConnected(device))
					&& (!TextUtils.isEmpty(item.address))
					&& (pendingAddress.equals(item.address))) {
				item.state = 2;
			}
			else if (connecting) {
				item.state = 3;
			}
			else {
				item.state = 1;
			}

			// Only the first match is updated; addDevice keeps names unique, so there is at most
			// one.
			break;
		}

		adapter.notifyDataSetChanged();
	}

	static {
		DEFAULT_INDEX = 0;
	}
}
