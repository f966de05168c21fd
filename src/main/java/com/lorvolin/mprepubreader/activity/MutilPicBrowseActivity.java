/*
 * Shows the image URLs passed in the "urls" extra full screen in a pager. It opens at the
 * "position" extra and shows a 1-based "current of total" indicator.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.widgets.nomal.PicsShowViewPager;

import java.util.ArrayList;

public class MutilPicBrowseActivity extends BaseActivity {
	PicsShowViewPager viewPager;

	int position = 0;

	TextView indicator;

	ImageLoader imageLoader;

	private ArrayList urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; after content is set, the window
		// throws instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_multi_pic_show);

		// A missing position opens the first image; a missing urls list is passed to the adapter
		// as null.
		position = getIntent().getExtras().get("position") == null ? 0
				: getIntent().getExtras().getInt("position");
		urls = getIntent().getExtras().getStringArrayList("urls") == null ? null
				: getIntent().getExtras().getStringArrayList("urls");

		viewPager = (PicsShowViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		viewPager
				.setOnPageChangeListener(new PageChangeDispatcher(this, 4));
		MutilPicPagerAdapter adapter =new MutilPicPagerAdapter(this,urls);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// The indicator is 1-based: position 2 in a pager of 5 gives the format arguments 3 and 5,
		// and with one image or none it is blanked below.
		CharSequence text = getString(R.string.mutilpic_indicator, position + 1,viewPager.getAdapter().getCount());
		indicator.setText(text);
		if(viewPager.getAdapter().getCount() <= 1){
			// 只张1图片，是指示器为空
			indicator.setText("");
		}

		// 图片loader及缓存设置
		imageLoader = new ImageLoader(this, 0, 0);
		imageLoader.setDefaultImage(R.drawable.loading_default_img);
	}

}
