/*
 * Stores one Bluetooth device as JSON under a single preferences key: the device is saved on a
 * connect event, read back when the service binds so it is listed at once, and removed on
 * disconnect.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import app.settings.AppPrefs;
import app.audio.StringUtils2;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BluetoothDeviceCache {

	private static Gson	gson;
	private static java.lang.reflect.Type	type;

	public static void clearCache() {
		AppPrefs.getInstance().getPrefs().edit().remove("bluedevice").apply();
	}

	public static BluetoothDevice device() {
		String cache = AppPrefs.getInstance().getPrefs()
				.getString("bluedevice", "");

		// A missing or empty entry means nothing is cached, so null is returned without parsing.
		if (StringUtils2.isEmpty(cache)) {
			return null;
		}

		return (BluetoothDevice) gson.fromJson(cache, type);
	}

	public static void saveCache(BluetoothDevice book) {
		SharedPreferences.Editor editor = AppPrefs.getInstance().getEditor();
		String cache = gson.toJson(book, type);
		editor.putString("bluedevice", cache);
		editor.apply();
	}

	static {
		gson = new Gson();
		type = new TypeToken<BluetoothDevice>() {
		}.getType();
	}
}
