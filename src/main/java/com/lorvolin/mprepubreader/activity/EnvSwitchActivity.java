/*
 * Lets the user switch the server environment. onCreate checks the radio button whose URL exactly
 * matches AppEnvironment.serverUrl. It then attaches a checked-change listener to the group, and
 * back and confirm listeners in modes 0 and 1.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import app.settings.AppEnvironment;

public class EnvSwitchActivity extends BaseActivity  {
	/**
	 * Starts at -1, the RadioGroup value for "nothing checked".
	 */
	int checkedId = -1;
	private RadioGroup envGroup;
	private RadioButton envRadio1,envRadio2,envRadio4,envRadio7,envRadio8;
	private View confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_env_switch);

		this.envGroup = (RadioGroup) findViewById(R.id.rgp_env);
		this.confirmButton =  findViewById(R.id.btn_ok);
		
		this.envRadio1=(RadioButton)findViewById(R.id.rbt1);
		this.envRadio2=(RadioButton)findViewById(R.id.rbt2);
		this.envRadio4=(RadioButton)findViewById(R.id.rbt4);
		this.envRadio7=(RadioButton)findViewById(R.id.rbt7);
		this.envRadio8=(RadioButton)findViewById(R.id.rbt8);
		
		// Matching is exact string equality, so a URL that differs by a trailing slash or port
		// leaves every radio unchecked.
		if (AppEnvironment.serverUrl.equals("https://172.16.2.106:443")) {
			this.envRadio1.setChecked(true);
		} else if (AppEnvironment.serverUrl.equals("https://main.alpha.example")) {
			this.envRadio2.setChecked(true);
		} else if (AppEnvironment.serverUrl.equals("https://main.beta.example")) {
			this.envRadio4.setChecked(true);
		} else if (AppEnvironment.serverUrl.equals("https://main.gamma.example")) {
			// not selectable on this screen, so no radio is checked
		} else if (AppEnvironment.serverUrl.equals("https://192.168.30.12")) {
			// not selectable either
		} else if (AppEnvironment.serverUrl.equals("https://pre.delta.example")) {
			// not selectable either
		} else if (AppEnvironment.serverUrl.equals("https://pre.beta.example")) {
			this.envRadio7.setChecked(true);
		} else if (AppEnvironment.serverUrl.equals("https://172.16.7.138")) {
			this.envRadio8.setChecked(true);
		};
		
		
		// Attached after the initial setChecked calls, so preselecting the current environment
		// does not fire the listener.
		this.envGroup.setOnCheckedChangeListener(new EnvSwitchCheckListener(this));
		
		
		this.findViewById(R.id.back).setOnClickListener(new EnvSwitchClickListener(this, 0));
		this.confirmButton.setOnClickListener(new EnvSwitchClickListener(this, 1));
	}

}
