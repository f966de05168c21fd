/*
 * Edits the remark of one device, identified by the "terminalId" extra. An optional "hint" extra
 * pre-fills the text. Back and save clicks go to DeviceRemarkClickListener in modes 0 and 1, and
 * requestCallback is the ActivityCallback kept for the save request.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import http.ResultCallback;

public class DeviceRemarkActivity extends BaseActivity {
	
	private TextView saveButton;
	EditText remarkEdit;
	
	/**
	 * Built at field initialization so that it exists before any click can use it.
	 */
	ResultCallback requestCallback = new ActivityCallback(this, 8);
	
	String terminalId;
	String remark;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_remark);
		
		findViewById(R.id.device_back_img).setOnClickListener(new DeviceRemarkClickListener(this, 0));
		
		saveButton = (TextView) findViewById(R.id.device_save);
		remarkEdit = (EditText) findViewById(R.id.device_edit);
		Intent intent = getIntent();
		
		terminalId = intent.getStringExtra("terminalId");
		// An absent or empty hint leaves the field blank.
		if (intent.getStringExtra("hint") != null && !intent.getStringExtra("hint").equals(""))
		{
			remarkEdit.setText(intent.getStringExtra("hint"));
		}
		// Places the cursor after the existing text, or at position 0 when there is no hint.
		remarkEdit.setSelection(remarkEdit.getText().toString().length());
		
		saveButton.setOnClickListener(new DeviceRemarkClickListener(this, 1));
		
	}

}
