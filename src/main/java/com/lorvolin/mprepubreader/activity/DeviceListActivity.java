/*
 * Shows the signed-in user's current device and a list of their other devices. onCreate binds the
 * devices list to a DeviceListAdapter and posts the user id to a configured device-info URL.
 * Clicks, row clicks and long clicks are routed to listener objects with distinct modes. When a
 * remark editor returns, onActivityResult writes the new remark into the row at selectedPosition.
 * If selectedPosition is -1, it writes to selectedDevice instead, so one of the two must be set
 * before the editor is launched.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.DeviceEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.DeviceListAdapter;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;

public class DeviceListActivity extends BaseActivity {
	
	private ListView deviceListView;
	
	DeviceEntity selectedDevice;
	/**
	 * The adapter is built over this list, and after any element changes notifyDataSetChanged must
	 * be called, as onActivityResult does.
	 */
	ArrayList devices = new ArrayList();
	DeviceListAdapter adapter;
	/**
	 * -1 means no list row was chosen, which makes onActivityResult update the header device held
	 * in selectedDevice.
	 */
	int selectedPosition = -1;
	Dialog dialog;
	
	TextView deviceNameText, deviceIdText, deviceRemarkText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, this.getString(R.string.device_manage));
		titleBarView.getBackButton().setOnClickListener(new DeviceClickListener(this, 0));
		
		TextView deviceTitle = (TextView)findViewById(R.id.current_device);
		deviceTitle.setText(String.format(this.getString(R.string.current_device), AppPrefs.getInstance().getUserName()));
		
		deviceNameText = (TextView) findViewById(R.id.device_name);
		deviceIdText = (TextView) findViewById(R.id.device_id);
		deviceRemarkText = (TextView) findViewById(R.id.device_remark);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.current_device_layout);
		layout.setOnClickListener(new DeviceClickListener(this, 1));
				
		deviceListView = (ListView) findViewById(R.id.device_list);
		adapter = new DeviceListAdapter(this, devices);
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(new ItemClickDispatcher(this, 9));
		deviceListView.setOnItemLongClickListener(new ListLongClickListener(this, 2));
		
		//请求列表到
		JSONObject param = new JSONObject();
		try {
			param.put("user_id", AppPrefs.getInstance().getUserId());
			param.put("p_version", "1");
			ActivityCallback deviceCallback = new ActivityCallback(this, 7);
			// The endpoint is the current server base URL followed by the path stored under this
			// config key.
			String devicesInfoUrl = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.device.infos");
			
			// The response is handled by ActivityCallback mode 7.
			HttpClient2.post(true, false, devicesInfoUrl, param.toString(), deviceCallback);
						
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1001 is handled and the request code is ignored. The new remark is read
		// from the "desc" extra.
		if (resultCode == 1001) {
			if (this.selectedPosition != -1) {
				((DeviceEntity)this.devices.get(this.selectedPosition)).setRemark(data.getStringExtra("desc"));
				adapter.notifyDataSetChanged();
			} else {
				// On this branch selectedDevice must be non-null.
				this.selectedDevice.setRemark(data.getStringExtra("desc"));
				// All three header fields are refreshed, not only the remark, so the header
				// matches selectedDevice.
				this.deviceIdText.setText(this.selectedDevice.getDeviceSerial());
				this.deviceNameText.setText(this.selectedDevice.getDeviceName());
				this.deviceRemarkText.setText(this.selectedDevice.getRemark());
			}
		}
	}
}
