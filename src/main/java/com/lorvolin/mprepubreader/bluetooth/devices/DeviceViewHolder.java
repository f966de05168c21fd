/*
 * Holds the widgets of one device row, looked up once when the row layout is inflated, so the
 * adapter can set the name, status, delete icon and spinner without repeated lookups.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class DeviceViewHolder {

	public TextView			nameView;
	public ImageView		deleteView;
	public TextView			statusView;
	public ProgressBar		progressView;
	public android.view.View	rootView;

	public DeviceViewHolder(android.view.View view) {
		rootView = view;
		nameView = (TextView) view.findViewById(R.id.tv_device_name);
		deleteView = (ImageView) view.findViewById(R.id.iv_device_delete);
		statusView = (TextView) view.findViewById(R.id.tv_connect_status);
		progressView = (ProgressBar) view.findViewById(R.id.pb_device_progress);
	}
}
