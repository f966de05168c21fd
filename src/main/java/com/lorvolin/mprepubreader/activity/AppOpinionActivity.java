/*
 * Shows the opinion screen: it inflates its layout, gives the title bar its title, turns the title
 * bar's middle item into a search icon with a label, and registers itself with the application's
 * activity list.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class AppOpinionActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_opinion);
		
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(View.GONE, View.GONE, View.VISIBLE, getString(R.string.title_opinion_back));
		titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.titlebar_search_selector, 0, 0);
		titleBar.getMidImage().setText(R.string.search);
		MPREpubReader.getInstance().addActivity(this);
	}

}
