/*
 * Account-security settings screen. onCreate hides or shows the password and binding rows
 * according to the login type stored in AppPrefs, and onClick opens the password, binding or
 * device-list screen for the tapped row.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.audio.StringUtils2;
import app.pay.ShopApi;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {
	private View passwordLayout;
	private View bindLayout;
	private AppPrefs appPrefs;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_save);
		
		MPREpubReader.getInstance().getApplicationContext();
		appPrefs = AppPrefs.getInstance();
		TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.account_save_setting));
		titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 1));
		
		passwordLayout = findViewById(R.id.password_layout);
		passwordLayout.setOnClickListener(this);
		
		bindLayout = findViewById(R.id.bind_layout);
		bindLayout.setOnClickListener(this);
		
		findViewById(R.id.device_layout).setOnClickListener(this);
		
		// The binding row starts visible and only login type "6" hides it; that type also hides
		// the password row, and the checks below do not show it again.
		bindLayout.setVisibility(View.VISIBLE);
		if("6".equals(appPrefs.getLoginType())){
			bindLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
		}
		
		// Login types "1", "2" and "5" always hide the password row. Types "0" and "4" show it
		// only when the stored user name is a phone number, so type "0" with a plain user name
		// hides it. Any other type leaves the row as the layout set it.
		if("2".equals(appPrefs.getLoginType())||
				"1".equals(appPrefs.getLoginType()) ||
				"5".equals(appPrefs.getLoginType())){
			passwordLayout.setVisibility(View.GONE);
		} else if("0".equals(appPrefs.getLoginType()) ||
				"4".equals(appPrefs.getLoginType())) {
			//只有用户名是有效手机号时才显示密码设置
			String phone = appPrefs.getUserName();
			if(!phone.isEmpty() && StringUtils2.isPhoneNumber(phone)){
				passwordLayout.setVisibility(View.VISIBLE);
			}else{
				passwordLayout.setVisibility(View.GONE);
			}
		}
		
		ShopApi.getInstance();
	}

	@Override
	public final void onClick(View v) {
		// Ids not listed here do nothing; each listed row starts its screen without passing
		// extras.
		switch(v.getId()){
		case R.id.password_layout:
			startActivity(new Intent(this, SettingPasswordActivity.class));
			break;
		case R.id.bind_layout:
			startActivity(new Intent(this, BindManageActivity.class));
			break;
		case R.id.device_layout:
			startActivity(new Intent(this, DeviceListActivity.class));
			break;
		
		}
		
	}
}
